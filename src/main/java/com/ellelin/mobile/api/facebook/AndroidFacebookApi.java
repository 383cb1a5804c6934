/*
 * Connects the app to the Facebook SDK: initialization, login and logout, a cached user profile
 * (id, names, token, PNG picture), app event logging and opening Facebook pages. The constructor
 * registers this object for activity lifecycle callbacks and the listeners handler for new
 * intents. sdkInit must run first; until internalInit succeeds, most getters return empty values
 * and most actions do nothing. Profile changes flow from the ProfileTracker through
 * onProfileChanged, which downloads the picture asynchronously before updateUserProfile stores the
 * fields and notifies the handler. Login results travel from onActivityResult through the callback
 * manager to onSuccess, onCancel or onError, which hand them on to the rendering thread.
 */
package com.ellelin.mobile.api.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.AutomaticAnalyticsLogger;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class AndroidFacebookApi implements FacebookApiProtocol, ActivityLifecycleListener, FacebookCallback<LoginResult> {

    /**
     * Width and height requested for the profile picture URI.
     */
    private static final int PICTURE_SIZE = 100;
    private final Log log = AndroidLog.forClass(getClass());
    private final FacebookListenersHandler listenersHandler;
    private final BaseActivity context;
    private final List<String> permissions;
    /**
     * Becomes true only after internalInit finishes without an exception.
     */
    private boolean initialized;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private String id;
    private String firstName;
    private String lastName;
    private String accessToken;
    /**
     * PNG-encoded picture of the current profile, or null when there is none or the download
     * returned no bitmap.
     */
    private byte[] picture;
    private AppEventsLogger statisticsLogger;

    public AndroidFacebookApi(List<String> permissions, BaseActivity context) {
        this.context = context;
        this.permissions = permissions;
        this.listenersHandler = new FacebookListenersHandler();
        context.addListener(this);
        context.addNewIntentListener(this.listenersHandler);

        log.info("FacebookSDK version: {}", FacebookSdk.getSdkVersion());
    }

    private boolean canVisitFacebookThroughApp(Intent intent, final String url) {
        intent.setData(Uri.parse("fb://page/" + url.replace("www.facebook.com/", "")));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    private boolean canVisitFacebookThroughBrowser(Intent intent, final String scheme, final String url) {
        intent.setData(Uri.parse(scheme + "://" + url));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * After this, the getters return null rather than the empty values seen before initialization.
     */
    private void clearProfile() {
        log.debug("Clearing user profile.");
        id = null;
        firstName = null;
        lastName = null;
        accessToken = null;
        picture = null;
        profileChanged();
    }

    /**
     * Any exception from these steps reaches the listener as class name and message, and
     * initialized stays false.
     */
    private void internalInit(final InitListener listener) {
        try {
            // The SDK is set up only once per process, even if several instances initialize.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
                FacebookSdk.setClientToken("YOUR_FACEBOOK_CLIENT_TOKEN");
                FacebookSdk.sdkInitialize(context);
            }
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, this);
            // Tracking starts when the tracker is built and is stopped in onDestroy.
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    onProfileChanged(currentProfile, false);
                }
            };

            log.info("internalInit", "Sending profile changed manualy. Current profile: {}",
                    new Object[]{Profile.getCurrentProfile()});
            // The tracker reports only later changes, so the profile already present at startup is
            // loaded here by hand.
            onProfileChanged(Profile.getCurrentProfile(), false);

            // The handler also receives later intents as a new-intent listener; this passes it the
            // intent that started the activity.
            listenersHandler.handleIntent(context.getIntent());
            if (isUserLoggedIn()) {
                // Only an unexpired token is refreshed, and the refresh runs in the background.
                AccessToken.refreshCurrentAccessTokenAsync();
            }
            initialized = true;
            listener.onSuccess();
        } catch (Exception e) {
            listener.onError(e.getClass().getName(), e.getMessage());
        }
    }

    private boolean isUserLoggedIn() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    private void onProfileChanged(final Profile profile, boolean allowCached) {
        log.debug("Profile changed.");
        if (profile != null) {
            final Uri uri = profile.getProfilePictureUri(PICTURE_SIZE, PICTURE_SIZE);
            log.debug("User pic uri: {}", uri);
            ImageRequest.Builder builder = new ImageRequest.Builder(context, uri);
            ImageRequest.Callback callback = new ImageRequest.Callback() {
                @Override
                public void onCompleted(ImageResponse response) {
                    log.debug("Profile picture downloaded");
                    // A download that finishes after the profile has changed again is dropped, so
                    // a stale picture or name never replaces newer data.
                    if (!profile.equals(Profile.getCurrentProfile())) {
                        return;
                    }
                    final Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        picture = stream.toByteArray();
                        log.debug("Got picture bitmap of {} bytes (png)", picture.length);
                    } else {
                        picture = null;
                    }
                    // Fields and listeners update only once the download completes, even when no
                    // bitmap came back.
                    updateUserProfile(profile);
                }
            };
            builder.setAllowCachedRedirects(allowCached)
                    .setCallerTag(this)
                    .setCallback(callback);
            ImageDownloader.downloadAsync(builder.build());
        } else {
            log.debug("Profile is null.");
            // A null profile means nobody is logged in, so the cached data is cleared.
            clearProfile();
        }
    }

    private void profileChanged() {
        listenersHandler.profileChanged();
    }

    private void updateUserProfile(final Profile profile) {
        id = profile.getId();
        firstName = profile.getFirstName();
        lastName = profile.getLastName();
        final AccessToken accessTokenObj = AccessToken.getCurrentAccessToken();
        // With no current token, the previously stored token string is kept.
        if (accessTokenObj != null) {
            accessToken = accessTokenObj.getToken();
        }
        log.info("User profile[id={}, firstName={}, lastName={}", id, firstName, lastName);
        profileChanged();
    }

    @Override
    public void addDeepLinkListener(DeepLinkListener listener) {
        this.listenersHandler.setDeepLinkListener(listener);
    }

    @Override
    public void addListener(ProfileListener listener) {
        this.listenersHandler.addProfileListener(listener);
    }

    @Override
    public boolean canVisitFacebook(final String scheme, final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the Facebook app first and falls back to a browser URI; true if either resolves.
        return canVisitFacebookThroughApp(intent, url) || canVisitFacebookThroughBrowser(intent, scheme, url);
    }

    @Override
    public void clearUserData() {
        AppEventsLogger.clearUserData();
    }

    @Override
    public void emitStatisticsEvent(final String eventName, final Map<String, String> params) {
        if (!initialized) {
            return;
        }
        // Events go out only when the SDK's automatic app event logging is enabled.
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            final Bundle b = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                log.info("Fb emitStatisticsEvent [ {}, {} ]", entry.getKey(), entry.getValue());
                b.putString(entry.getKey(), entry.getValue());
            }
            // Names ending in "transaction" become purchases, read from the "price" and "currency"
            // params, e.g. "4.99" and "USD" give logPurchase(4.99, USD). They are skipped when the
            // SDK already records purchases itself, so a purchase is not logged twice. A missing
            // or non-numeric price, or an unknown currency code, throws.
            if (eventName.endsWith("transaction")) {
                if (AutomaticAnalyticsLogger.isImplicitPurchaseLoggingEnabled()) {
                    return;
                }
                final String price = b.getString("price");
                final String currency = b.getString("currency");
                statisticsLogger.logPurchase(BigDecimal.valueOf(Double.valueOf(price)), Currency.getInstance(currency));
            } else {
                this.statisticsLogger.logEvent(eventName, b);
            }
        }
    }

    @Override
    public void enableDebugLogging() {
        if (!initialized) {
            return;
        }
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        FacebookSdk.setIsDebugEnabled(true);
    }

    @Override
    public String getAccessToken() {
        // The getters return "" before initialization but may return null afterwards when no
        // profile is loaded.
        if (!initialized) {
            return "";
        }
        return accessToken;
    }

    @Override
    public String getFirstName() {
        if (!initialized) {
            return "";
        }
        return firstName;
    }

    @Override
    public String getId() {
        if (!initialized) {
            return "";
        }
        return id;
    }

    @Override
    public String getLastName() {
        if (!initialized) {
            return "";
        }
        return lastName;
    }

    @Override
    public byte[] getProfilePicture() {
        // An empty array before initialization; null afterwards when there is no picture.
        if (!initialized) {
            return new byte[0];
        }
        return picture;
    }

    @Override
    public FacebookPluginInfo getPluginInfo() {
        final String versionString = "Facebook SDK: " + FacebookSdk.getSdkVersion();
        return new FacebookPluginInfo(versionString);
    }

    @Override
    public String getUserData() {
        return AppEventsLogger.getUserData();
    }

    @Override
    public boolean isLoggedIn() {
        if (!initialized) {
            return false;
        }
        return isUserLoggedIn();
    }

    @Override
    public void login(LoginListener listener) {
        if (!initialized) {
            listener.onFail();
            return;
        }
        // With a valid token, success is reported at once with that token and no login screen.
        // Otherwise the listener is registered before the login starts, so the result callbacks
        // can reach it.
        if (!isLoggedIn()) {
            log.info("Not logged in. Will do login.");
            this.listenersHandler.login(listener);
            LoginManager.getInstance().logInWithReadPermissions(context, permissions);
        } else {
            log.info("Already logged in.");
            listener.onSuccess(AccessToken.getCurrentAccessToken().getToken());
        }
    }

    @Override
    public void logout() {
        if (!initialized) {
            return;
        }
        // The handler is told about the logout even when no valid token exists; the SDK logout
        // runs only with one.
        this.listenersHandler.logout();
        if (isLoggedIn()) {
            log.debug("logOut()");
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This is false until internalInit has created the manager. A forwarded result leads to
        // onSuccess, onCancel or onError.
        if (callbackManager != null) {
            return callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
        return false;
    }

    @Override
    public void onCancel() {
        // All three login callbacks move to the rendering thread before the handler and its
        // listeners see them.
        new RenderingThreadRunner().run(() -> {
            log.debug("onCancel()");
            listenersHandler.onLoginCancel();
        });
    }

    @Override
    public void onDestroy() {
        // Null if sdkInit never ran or internalInit failed before the tracker was built.
        if (profileTracker != null) {
            log.debug("Stop tracking profile");
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onError(final FacebookException error) {
        new RenderingThreadRunner().run(() -> {
            log.debug("onError()");
            listenersHandler.onLoginError();
        });
    }

    @Override
    public void onPause() {
        log.debug("deactivateApp");
    }

    @Override
    public void onResume() {
        log.debug("activateApp");
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        new RenderingThreadRunner().run(() -> {
            log.debug("onSuccess()");
            listenersHandler.onLoginSuccess(loginResult.getAccessToken().getToken());
        });
    }

    @Override
    public void removeDeepLinkListener(DeepLinkListener listener) {
        this.listenersHandler.removeDeepLinkListener();
    }

    @Override
    public void removeListener(ProfileListener listener) {
        this.listenersHandler.removeProfileListener(listener);
    }

    @Override
    public void sdkInit() {
        // InitListener.DEFAULT receives the outcome.
        sdkInit(InitListener.DEFAULT);
    }

    @Override
    public void setAdvertiserIdCollectionEnabled(boolean enabled) {
        if (initialized) {
            FacebookSdk.setAdvertiserIDCollectionEnabled(enabled);
        }
    }

    @Override
    public void setAdvertiserTrackingEnabled(boolean enabled) {

    }

    @Override
    public void setAutoInitEnabled(boolean enabled) {
        log.info("FacebookSdk setAutoInitEnabled enabled = {}", enabled);
        FacebookSdk.setAutoInitEnabled(enabled);
    }

    @Override
    public void setAutoLogAppEventsEnabled(boolean enabled) {
        if (initialized) {
            FacebookSdk.setAutoLogAppEventsEnabled(enabled);
        }
    }

    @Override
    public void setDataProcessingOptions(String[] options, int country, int state) {
        if (initialized) {
            FacebookSdk.setDataProcessingOptions(options, country, state);
        }
    }

    @Override
    public void setUserData(String email, String firstName, String lastName, String phone, String birth, String gender, String city, String state, String zip, String country) {
        AppEventsLogger.setUserData(email, firstName, lastName, phone, birth, gender, city, state, zip, country);
    }

    @Override
    public void visitFacebook(final String scheme, final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (canVisitFacebookThroughApp(intent, url) || canVisitFacebookThroughBrowser(intent, scheme, url)) {
            context.startActivity(intent);
        }
    }

    @Override
    public void sdkInit(final InitListener listener) {
        // Once initialized, repeat calls only report success. Otherwise the logger and the
        // deferred deep link setup are created even when internalInit reported an error;
        // emitStatisticsEvent still stays inactive then, because it checks initialized.
        if (!initialized) {
            log.info("FacebookSdk init");
            FacebookSdk.fullyInitialize();
            internalInit(listener);
            statisticsLogger = AppEventsLogger.newLogger(context);
            this.listenersHandler.setDeferredDeepLinkListener(context);
        } else {
            listener.onSuccess();
        }
    }
}
