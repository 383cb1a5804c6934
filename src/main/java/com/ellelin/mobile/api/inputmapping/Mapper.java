/*
 * Rebuilds the engine's input map as the SDK's InputMap, starting from the innermost parts. Key
 * and mouse codes become InputControls, each action becomes an InputAction and each group an
 * InputGroup, and the groups are joined with the mouse settings into one InputMap. Null groups,
 * null actions and null codes are skipped, but the lists, each action's controls and the mouse
 * settings must be present.
 */
package com.ellelin.mobile.api.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the engine's PlayInputMap into the input mapping SDK's InputMap. The wire format lets
 * list elements be null; those are left out.
 */
final class Mapper {
    InputMap map(PlayInputMap playInputMap) {
        List<InputGroup> groups = new ArrayList<>();
        for (PlayInputGroup group : playInputMap.getInputGroups()) {
            if (group == null) {
                continue;
            }
            List<InputAction> actions = new ArrayList<>();
            for (PlayInputAction action : group.getInputActions()) {
                if (action != null) {
                    PlayInputControls controls = action.getInputControls();
                    actions.add(InputAction.create(action.getActionLabel(), action.getUniqueId(),
                            InputControls.create(nonNull(controls.getKeycodes()), nonNull(controls.getMouseActions()))));
                }
            }
            // A group whose actions were all null still becomes a group, with an empty action
            // list.
            groups.add(InputGroup.create(group.getGroupLabel(), actions));
        }
        PlayMouseSettings mouse = playInputMap.getMouseSettings();
        return InputMap.create(groups,
                MouseSettings.create(mouse.getAllowMouseSensitivityAdjustment(), mouse.getInvertMouseMovement()));
    }

    /**
     * Returns a new list without the nulls: [1, null, 2] becomes [1, 2].
     */
    private static List<Integer> nonNull(List<Integer> values) {
        List<Integer> result = new ArrayList<>();
        for (Integer value : values) {
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }
}
