/*
 * Exposes store and advertising helpers to the rest of the app: it caches the advertising ID,
 * checks the debug flag and signing certificate, and opens store pages. The constructor starts an
 * advertising lookup whose callback writes the ID and the tracking flag into private
 * SharedPreferences. getAdsId and isAdvertisingTrackingEnabled read those values back, so they
 * return their defaults until that write lands. getAdvertisingInfo runs the same lookup but passes
 * the result, with the opaque listenerPointer it was given, to the native
 * advertising_info_callback through RenderingThreadRunner.
 */
package com.ellelin.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.IOException;
import java.security.MessageDigest;

class MarketToolsProvider {

    private final Context appContext = AndroidModules.getContext();
    /**
     * Backing store for the cached advertising values; the file is named after the app's package
     * and MODE_PRIVATE keeps it to this app.
     */
    private final SharedPreferences preferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
    private final Log log = AndroidLog.forClass(getClass());

    /**
     * Keys for the cached ID string and the tracking-enabled boolean, shared by the constructor's
     * writer and the two getters.
     */
    private static String ADVERTISING_INFO_ID_KEY = "ADVERTISING_INFO_ID_KEY";
    private static String ADVERTISING_INFO_LA_KEY = "ADVERTISING_INFO_LA_KEY";

    public MarketToolsProvider() {
        // When Play services is missing, the callback runs right here and caches the placeholder
        // ID with tracking false; otherwise the write happens later on the lookup thread.
        requestAdvertisingInfo(new AdvertisingInfoCallback() {

            @Override
            public void onAdvertisingInfoReceived(String id, boolean enabled) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(ADVERTISING_INFO_ID_KEY, id);
                editor.putBoolean(ADVERTISING_INFO_LA_KEY, enabled);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the getters see the new values without waiting.
                editor.apply();
            }
        });
    }

    public boolean canOpenURL(String url) {
        // Only checks that parsing produced a Uri; no lookup is made for an activity that could
        // handle it.
        return Uri.parse(url) != null;
    }

    public boolean checkDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit of the installed app's flags, e.g. flags 0x2 with
        // FLAG_DEBUGGABLE 0x2 gives a nonzero result, so true.
        return 0 != (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Returns false when no signatures come back or any step throws; the computed string is logged
     * so the expected value can be copied from the debug log.
     */
    public boolean compareAppSignature(String signature) {
        Signature[] sigs;
        try {
            final PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            sigs = packageInfo.signatures;
            if (sigs.length > 0) {
                final Signature cert = sigs[0];
                cert.toByteArray();
                // "SHA" resolves to SHA-1 in the standard providers, giving a 20-byte digest that
                // Base64 encodes as 28 characters.
                final MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(cert.toByteArray());
                // Flag 0 is Base64.DEFAULT, which wraps lines and ends the output with a newline,
                // so the expected signature must include that newline to compare equal.
                final String signatureString = Base64.encodeToString(md.digest(), 0);
                final boolean result = signature.equals(signatureString);
                log.debug("Include this string as a value for SIGNATURE:" + signatureString);
                log.debug("result is: " + result);
                return result;
            }
        } catch (Exception e) {
            // assumes an issue in checking signature, but we let the caller decide on what to do.
        }
        // Reached when the signature array is empty or an exception was caught above.
        return false;
    }

    public String getAdsId() {
        // "none" until a lookup has stored an ID.
        return preferences.getString(ADVERTISING_INFO_ID_KEY, "none");
    }

    /**
     * listenerPointer is not interpreted here; it is only handed back to native code along with
     * the ID and flag.
     */
    public void getAdvertisingInfo(long listenerPointer) {
        requestAdvertisingInfo(new AdvertisingInfoCallback() {

            @Override
            public void onAdvertisingInfoReceived(final String id, final boolean enabled) {
                // The result may arrive on the lookup thread, so the native call is handed to
                // RenderingThreadRunner instead of being made directly.
                new RenderingThreadRunner().run(new Runnable() {

                    public void run() {
                        advertising_info_callback(listenerPointer, id, enabled);
                    }
                });
            }
        });
    }

    public boolean isAdvertisingTrackingEnabled() {
        // false when nothing is cached; the stored value is the inverse of the limit-ad-tracking
        // setting.
        return preferences.getBoolean(ADVERTISING_INFO_LA_KEY, false);
    }

    public void openMarket(String packageName) {
        appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * The callback runs on a new thread when Play services is available, and synchronously on the
     * caller's thread otherwise. If the lookup throws or returns null, the callback receives the
     * cached values from getAdsId and isAdvertisingTrackingEnabled.
     */
    private void requestAdvertisingInfo(final AdvertisingInfoCallback callback) {
        // Only ConnectionResult.SUCCESS counts as available; any other status, such as an update
        // being required, takes the placeholder branch.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
            // getAdvertisingIdInfo blocks and may not be called on the main thread, so the lookup
            // gets its own thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext.getApplicationContext());
                        if (null != info) {                            
                            // Tracking counts as enabled when limit-ad-tracking is off, hence the
                            // negation.
                            callback.onAdvertisingInfoReceived(info.getId(), !info.isLimitAdTrackingEnabled());
                        } else {
                            callback.onAdvertisingInfoReceived(getAdsId(), isAdvertisingTrackingEnabled());
                        }
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                        callback.onAdvertisingInfoReceived(getAdsId(), isAdvertisingTrackingEnabled());
                    }
                }
            }).start();
        } else {
            // The placeholder ID and false go straight to the callback, so the constructor's
            // callback caches them.
            callback.onAdvertisingInfoReceived("GOOGLE PLAY MARKET NOT AVAILABLE", false);
        }
    }

    public boolean wasInstalledFromMarket() {
        // The installer name can be null, e.g. for an app installed outside a store;
        // equalsIgnoreCase on the literal then returns false instead of throwing.
        final String installerPackageName = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
        // True only when the installer matches one of three store installer package names,
        // ignoring case.
        boolean result = "com.android.vending".equalsIgnoreCase(installerPackageName) ||
            "com.amazon.venezia".equalsIgnoreCase(installerPackageName ) ||
            "com.sec.android.app.samsungapps".equalsIgnoreCase(installerPackageName);
        log.info("Installed from market? {}", result);
        return result;
    }

    /**
     * Implemented in native code; receives the pointer that was passed to getAdvertisingInfo.
     */
    private static native void advertising_info_callback(long listenerPointer, String id, boolean enabled);

    /**
     * Single-method callback used by both the constructor's caching and getAdvertisingInfo's
     * native hand-off.
     */
    interface AdvertisingInfoCallback {

        void onAdvertisingInfoReceived(String id, boolean enabled);
    }
}
