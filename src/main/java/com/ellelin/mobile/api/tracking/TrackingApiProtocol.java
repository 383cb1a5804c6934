package com.ellelin.mobile.api.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An interface that provides a set of cross-platform functions for managing tracking conversion
 * measurement functionality specific to each platform.
 */
public interface TrackingApiProtocol {
    /**
     * Requests the authorization status for tracking.
     *
     * <p>This method provides information about the user's authorization status for tracking, indicating
     * whether tracking is authorized.
     */
    @NonNull
    AuthorizationStatus getTrackingAuthorizationStatus();

    /**
     * Shows a consent dialog for tracking and handles the completion.
     * <p>This method displays a consent dialog to the user to obtain their consent for tracking.
     */
    void showTrackingConsentDialogWithCompletionHandler(
            @NonNull ConsentDialogCompletionHandler completionHandler);

    /**
     * Updates the conversion value click event.
     * <p>This method allows for updating the conversion value click event for measuring conversions.
     * <p>
     * @param conversionValue The conversion value.
     * @param coarseValue The coarse value (optional).
     * @param lockPostback A flag indicating whether to lock the postback.
     * @param handler The completion handler for the update conversion completion event.
     */
    void updateConversionValueClick(@Nullable Integer conversionValue,
                                    @Nullable CoarseValue coarseValue,
                                    boolean lockPostback,
                                    @NonNull UpdateConversionCompletionHandler handler);

    /**
     * Updates the conversion value click event for measuring conversions.
     * <p>This method allows for updating the conversion value click event for measuring conversions.
     *
     * @param conversionValue The conversion value (optional).
     * @param handler The completion handler for the update conversion completion event.
     */
    void updateConversionValueClick(@Nullable Integer conversionValue,
                                           @NonNull UpdateConversionCompletionHandler handler);
}
