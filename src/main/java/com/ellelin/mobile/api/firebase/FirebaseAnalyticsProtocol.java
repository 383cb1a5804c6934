/*
 * Lists the Firebase Analytics operations that the handle bridge forwards and
 * AndroidFirebaseAnalyticsApi implements. initSDK is expected first, since that implementation
 * refuses most other calls until it has run.
 */
package com.ellelin.mobile.api.firebase;

import java.util.Map;

public interface FirebaseAnalyticsProtocol {
	void initSDK();
	void logEvent(String eventName, Map<String, String> eventParameters);
	void resetAnalyticsData();
	void setAnalyticsCollectionEnabled(boolean status);
	void setConsent(boolean grantedAdStorage, boolean grantedAnalyticsStorage, boolean grantedAdUserData, boolean grantedAdPersonalization);
	void logPredictionEvent(String paramName, String predictionEventName);
	void setUserId(String userId);
	void setConversionMeasurementEmail(String emailHash);
	void getAppInstanceId(AppInstanceIdListener listener);
}
