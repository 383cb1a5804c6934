/*
 * Top of the input map tree: a list of PlayInputGroup plus PlayMouseSettings. A new instance has
 * no groups and mouse settings with both flags false; the setters reject null, keeping both
 * getters non-null.
 */
package com.ellelin.mobile.api.inputmapping;

import java.util.Collections;
import java.util.List;

public final class PlayInputMap {

    private List<PlayInputGroup> inputGroups = Collections.emptyList();
    private PlayMouseSettings mouseSettings = new PlayMouseSettings();

    public List<PlayInputGroup> getInputGroups() {
        return inputGroups;
    }

    public PlayMouseSettings getMouseSettings() {
        return mouseSettings;
    }

    public void setInputGroups(List<PlayInputGroup> inputGroups) {
        if (inputGroups == null) {
            throw new NullPointerException("inputGroups = null");
        }
        this.inputGroups = inputGroups;
    }

    public void setMouseSettings(PlayMouseSettings mouseSettings) {
        if (mouseSettings == null) {
            throw new NullPointerException("mouseSettings = null");
        }
        this.mouseSettings = mouseSettings;
    }
}
