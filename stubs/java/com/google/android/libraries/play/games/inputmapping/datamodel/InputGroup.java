/*
 * Stand-in for the Play Games input SDK's InputGroup: a labelled group of actions.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputGroup {
    private final String groupLabel;
    private final List<InputAction> inputActions;

    private InputGroup(String groupLabel, List<InputAction> inputActions) {
        this.groupLabel = groupLabel;
        this.inputActions = inputActions;
    }

    public static InputGroup create(String groupLabel, List<InputAction> inputActions) {
        return new InputGroup(groupLabel, inputActions);
    }

    public String groupLabel() {
        return groupLabel;
    }

    public List<InputAction> inputActions() {
        return inputActions;
    }
}
