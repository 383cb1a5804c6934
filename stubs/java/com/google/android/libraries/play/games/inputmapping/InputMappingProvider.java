/*
 * Stand-in for the Play Games input SDK's InputMappingProvider: hands the overlay the game's
 * controls.
 */
package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

public interface InputMappingProvider {
    InputMap onProvideInputMap();
}
