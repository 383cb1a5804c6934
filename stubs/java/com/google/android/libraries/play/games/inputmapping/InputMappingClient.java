/*
 * Stand-in for the Play Games input SDK's InputMappingClient: keeps the registered provider in
 * `provider` (null when none), where the Play Games PC overlay would ask it for the controls. No
 * overlay runs here; only tests read it.
 */
package com.google.android.libraries.play.games.inputmapping;

public final class InputMappingClient {
    public static InputMappingProvider provider;

    InputMappingClient() {
    }

    public void setInputMappingProvider(InputMappingProvider inputMappingProvider) {
        provider = inputMappingProvider;
    }

    public void clearInputMappingProvider() {
        provider = null;
    }
}
