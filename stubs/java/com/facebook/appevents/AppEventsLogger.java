package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger. Events and purchases are accepted and dropped;
 * with debug logging of APP_EVENTS turned on (FacebookSdk), each is first logged to logcat under
 * the tag "FacebookSDK", as "logEvent name {key=value, ...}" or "logPurchase amount currency".
 * The user data stays on the device, as the SDK keeps it: each value trimmed, lower-cased and
 * hashed with SHA-256, read back as a JSON object of those hashes.
 */
public class AppEventsLogger {
    private static final String[] USER_DATA_KEYS = {"em", "fn", "ln", "ph", "db", "ge", "ct", "st", "zp", "country"};
    private static JSONObject userData = new JSONObject();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Map<String, Object> values = new TreeMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        log("logEvent " + eventName + " " + values);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        log("logPurchase " + purchaseAmount + " " + currency);
    }

    private static void log(String message) {
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d("FacebookSDK", message);
        }
    }

    public static synchronized void setUserData(String email, String firstName, String lastName, String phone,
                                                String dateOfBirth, String gender, String city, String state,
                                                String zip, String country) {
        String[] values = {email, firstName, lastName, phone, dateOfBirth, gender, city, state, zip, country};
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null && !values[i].trim().isEmpty()) {
                    data.put(USER_DATA_KEYS[i], sha256(values[i].trim().toLowerCase(Locale.ROOT)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        userData = data;
    }

    public static synchronized String getUserData() {
        return userData.toString();
    }

    public static synchronized void clearUserData() {
        userData = new JSONObject();
    }

    private static String sha256(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
