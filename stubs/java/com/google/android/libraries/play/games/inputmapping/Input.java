/*
 * Stand-in for the Play Games input SDK's Input (com.google.android.libraries.play.games:inputmapping).
 */
package com.google.android.libraries.play.games.inputmapping;

import android.app.Activity;

public final class Input {
    private Input() {
    }

    public static InputMappingClient getInputMappingClient(Activity activity) {
        return new InputMappingClient();
    }
}
