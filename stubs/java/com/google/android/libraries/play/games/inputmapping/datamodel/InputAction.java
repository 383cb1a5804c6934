/*
 * Stand-in for the Play Games input SDK's InputAction: one labelled action and its controls.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

public final class InputAction {
    private final String actionLabel;
    private final long uniqueId;
    private final InputControls inputControls;

    private InputAction(String actionLabel, long uniqueId, InputControls inputControls) {
        this.actionLabel = actionLabel;
        this.uniqueId = uniqueId;
        this.inputControls = inputControls;
    }

    public static InputAction create(String actionLabel, long uniqueId, InputControls inputControls) {
        return new InputAction(actionLabel, uniqueId, inputControls);
    }

    public String actionLabel() {
        return actionLabel;
    }

    public long uniqueId() {
        return uniqueId;
    }

    public InputControls inputControls() {
        return inputControls;
    }
}
