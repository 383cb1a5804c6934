package com.ellelin.mobile.api.inputmapping;

import com.ellelin.mobile.android.BaseActivity;

/**
 * Initializes the Android input mapping API service using the {@code BaseActivity}.
 */
public final class AndroidInputMappingInitializer {
    /**
     * Must run before AndroidInputMappingProtocolApi.link(). Every link then creates a new
     * AndroidInputMappingApi for this activity.
     */
    public static void init(final BaseActivity activity) {
        AndroidInputMappingProtocolApi.initialize(new AndroidInputMappingProtocolApi.Supplier() {
            @Override
            public InputMappingProtocolApi get() {
                return new AndroidInputMappingApi(activity);
            }
        });
    }
}
