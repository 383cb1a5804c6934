/*
 * Implements the tracking API as a stub: the status is always NOT_DETERMINED and the dialog and
 * conversion calls do nothing, so none of their completion handlers is ever invoked. initialize
 * registers a factory for this class with AndroidTrackingApiProtocol.
 */
package com.ellelin.mobile.api.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AndroidTrackingApi implements TrackingApiProtocol {
    public static void initialize() {
        AndroidTrackingApiProtocol.initialize(() -> new AndroidTrackingApi());
    }

    @NonNull
    @Override
    public final AuthorizationStatus getTrackingAuthorizationStatus() {
        // Returned regardless of device state or any earlier calls.
        return AuthorizationStatus.NOT_DETERMINED;
    }

    /**
     * The handler is never called, so a caller waiting on it gets no callback.
     */
    @Override
    public final void showTrackingConsentDialogWithCompletionHandler(
            @NonNull ConsentDialogCompletionHandler completionHandler) {
        // No-op
    }

    @Override
    public final void updateConversionValueClick(@Nullable Integer conversionValue,
                                           @Nullable CoarseValue coarseValue,
                                           boolean lockPostback,
                                           @NonNull UpdateConversionCompletionHandler handler) {
        // No-op
    }

    @Override
    public final void updateConversionValueClick(@Nullable Integer conversionValue,
                                           @NonNull UpdateConversionCompletionHandler handler) {
        // No-op
    }
}
