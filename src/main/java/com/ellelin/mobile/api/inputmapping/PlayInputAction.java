/*
 * Holds one input action: a label, an integer id and its PlayInputControls. Fields start as an
 * empty label, id 0 and empty controls, and the setters throw NullPointerException on null, so the
 * getters never return null.
 */
package com.ellelin.mobile.api.inputmapping;

public final class PlayInputAction {

    private String actionLabel = "";
    private int uniqueId = 0;

    private PlayInputControls inputControls = new PlayInputControls();

    public String getActionLabel() {
        return actionLabel;
    }

    public PlayInputControls getInputControls() {
        return inputControls;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setActionLabel(String actionLabel) {
        if (actionLabel == null) {
            throw new NullPointerException("actionLabel = null");
        }
        this.actionLabel = actionLabel;
    }

    public void setInputControls(PlayInputControls inputControls) {
        if (inputControls == null) {
            throw new NullPointerException("inputControls = null");
        }
        this.inputControls = inputControls;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }
}
