/*
 * Holds the key codes and mouse actions of one action as lists of integers. Both start as
 * immutable empty lists and the setters reject null, so the getters never return null; lists
 * passed in are stored without copying.
 */
package com.ellelin.mobile.api.inputmapping;

import java.util.Collections;
import java.util.List;

public final class PlayInputControls {

    private List<Integer> keycodes = Collections.emptyList();
    private List<Integer> mouseActions = Collections.emptyList();

    public List<Integer> getKeycodes() {
        return keycodes;
    }

    public List<Integer> getMouseActions() {
        return mouseActions;
    }

    public void setKeycodes(List<Integer> keycodes) {
        if (keycodes == null) {
            throw new NullPointerException("keycodes = null");
        }
        this.keycodes = keycodes;
    }

    public void setMouseActions(List<Integer> mouseActions) {
        if (mouseActions == null) {
            throw new NullPointerException("mouseActions = null");
        }
        this.mouseActions = mouseActions;
    }
}
