/*
 * Holds offerwall settings: SDK key, user id, placement names and two child-audience flags, with
 * defaults of false, empty strings and an empty list. The nested Builder sets the key in its
 * constructor and changes one instance, which build returns. Builder calls made after build
 * therefore change a config already handed out, and every build returns that same object.
 */
package com.ellelin.mobile.api.advertising.offerwall;

import java.util.ArrayList;
import java.util.List;

public class OfferwallConfig {
    private boolean childDirected = false;
    private boolean isChildOrAgeUnknown = false;
    private List<String> placements = new ArrayList<>();
    private String sdkKey = "";
    private String userId = "";

    public boolean getChildDirected() {
        return childDirected;
    }

    public boolean getChildOrAgeUnknown() {
        return isChildOrAgeUnknown;
    }

    /**
     * Returns the stored list itself, which is null if setPlacements was given null.
     */
    public List<String> getPlacements() {
        return placements;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Reads the same field as getChildDirected, so both accessors always agree.
     */
    public boolean isChildDirected() {
        return childDirected;
    }

    public boolean isChildOrAgeUnknown() {
        return isChildOrAgeUnknown;
    }

    public void setChildDirected(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public void setChildOrAgeUnknown(boolean childOrAgeUnknown) {
        isChildOrAgeUnknown = childOrAgeUnknown;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * here.
     */
    public void setPlacements(List<String> placements) {
        this.placements = placements;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static class Builder {

        /**
         * The one instance that every Builder setter writes to and that build returns.
         */
        private final OfferwallConfig newOfferwallConfig = new OfferwallConfig();

        public Builder(String sdkKey) {
            newOfferwallConfig.setSdkKey(sdkKey);
        }

        public OfferwallConfig build() {
            return newOfferwallConfig;
        }

        public Builder setChildDirected(boolean childDirected) {
            newOfferwallConfig.setChildDirected(childDirected);
            return this;
        }

        public Builder setChildOrAgeUnknown(boolean childOrAgeUnknown) {
            newOfferwallConfig.setChildOrAgeUnknown(childOrAgeUnknown);
            return this;
        }

        public Builder setPlacements(List<String> placements) {
            newOfferwallConfig.setPlacements(placements);
            return this;
        }

        public Builder setUserId(String userId) {
            newOfferwallConfig.setUserId(userId);
            return this;
        }
    }
}
