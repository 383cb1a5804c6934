/*
 * Labels a group of input actions. The label starts empty and the action list starts as an
 * immutable empty list; the setters throw NullPointerException on null, so callers can iterate
 * getInputActions without a null check.
 */
package com.ellelin.mobile.api.inputmapping;

import java.util.Collections;
import java.util.List;

public final class PlayInputGroup {

    private String groupLabel = "";

    private List<PlayInputAction> inputActions = Collections.emptyList();

    public String getGroupLabel() {
        return groupLabel;
    }

    public List<PlayInputAction> getInputActions() {
        return inputActions;
    }

    public void setGroupLabel(String groupLabel) {
        if (groupLabel == null) {
            throw new NullPointerException("groupLabel = null");
        }
        this.groupLabel = groupLabel;
    }

    public void setInputActions(List<PlayInputAction> inputActions) {
        if (inputActions == null) {
            throw new NullPointerException("inputActions = null");
        }
        this.inputActions = inputActions;
    }
}
