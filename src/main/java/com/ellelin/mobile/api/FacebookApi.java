/*
 * Forwards Facebook login, profile, deep-link, advertising-setting and event-logging calls to the
 * FacebookApiProtocol given at construction, and adds two pieces of logic of its own. sdkInit
 * wraps the caller's listener so the initialized flag is set before success is reported.
 * getStatisticsEmitter builds an emitter that flattens parameter maps into the alternating array
 * that emitStatisticsEvent passes on. This class never resets the flag to false.
 */
package com.ellelin.mobile.api;

import java.util.Iterator;
import java.util.Map;

public class FacebookApi implements Api {

    private final FacebookApiProtocol implementation;

    /**
     * Becomes true only when the implementation reports success through the wrapper in sdkInit; an
     * error leaves it unchanged.
     */
    protected boolean initialized;

    public FacebookApi(FacebookApiProtocol implementation) {
        this.implementation = implementation;
    }

    public void addDeepLinkListener(DeepLinkListener deepLinkListener) {
        implementation.addDeepLinkListener(deepLinkListener);
    }

    public void addListener(ProfileListener listener) {
        implementation.addListener(listener);
    }

    public boolean canVisitFacebook(String applicationID, String profileName) {
        return implementation.canVisitFacebook(applicationID, profileName);
    }

    /**
     * params is a flat array of alternating keys and values, in the shape getStatisticsEmitter
     * produces.
     */
    public void emitStatisticsEvent(String event, String[] params) {
        implementation.emitStatisticsEvent(event, params);
    }

    public void enableDebugLogging() {
        implementation.enableDebugLogging();
    }

    public String getAccessToken() {
        return implementation.getAccessToken();
    }

    public String getFirstName() {
        return implementation.getFirstName();
    }

    public String getId() {
        return implementation.getId();
    }

    public String getLastName() {
        return implementation.getLastName();
    }

    public byte[] getProfilePicture() {
        return implementation.getProfilePicture();
    }

    public String getSdkVersion() {
        return implementation.getSdkVersion();
    }

    /**
     * Creates emitter for facebook statistics.
     */
    public FacebookAnalyticsEmitter getStatisticsEmitter(FacebookAnalyticsConfig config) {
        // The emitter's constructor calls sdkInit with the default listener, so getting an emitter
        // also starts SDK initialisation.
        return new FacebookAnalyticsEmitter(this, config) {
            @Override
            public void emit(String event, Map<String, String> params) {
                // Two slots per entry. Example: {level=3, mode=hard} becomes [level, 3, mode,
                // hard] in the map's iteration order; an empty map gives an empty array.
                String[] paramsArray = new String[params.size() * 2];
                Iterator<String> iterator = params.keySet().iterator();
                int index = 0;
                // Flattens the map into alternating key/value entries
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    paramsArray[index] = key;
                    paramsArray[index + 1] = params.get(key);
                    index += 2;
                }

                emitStatisticsEvent(event, paramsArray);
            }
        };
    }

    /**
     * Exact class comparison: true only for FacebookApi.class itself, not for subclasses or other
     * Api types, whatever the runtime type of this object.
     */
    public final <T extends Api> boolean haveSupport(Class<T> clazz) {
        return FacebookApi.class == clazz;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return implementation.isLoggedIn();
    }

    public void login(LoginListener loginListener) {
        implementation.login(loginListener);
    }

    public void logout() {
        implementation.logout();
    }

    public void removeDeepLinkListener(DeepLinkListener deepLinkListener) {
        implementation.removeDeepLinkListener(deepLinkListener);
    }

    public void removeListener(ProfileListener listener) {
        implementation.removeListener(listener);
    }

    /**
     * Initialize the Facebook SDK with default {@link InitListener}
     */
    public void sdkInit() {
        sdkInit(InitListener.DEFAULT);
    }

    /**
     * Set whether collection of the advertiser ID should be enabled
     *
     * @param collectionEnabled set true to enable collection
     */
    public void setAdvertiserIdCollectionEnabled(boolean collectionEnabled) {
        implementation.setAdvertiserIdCollectionEnabled(collectionEnabled);
    }

    /**
     * Set whether advertiser tracking should be enabled
     *
     * @param advertiserTrackingEnabled set true to enable tracking
     */
    public void setAdvertiserTrackingEnabled(boolean advertiserTrackingEnabled) {
        implementation.setAdvertiserTrackingEnabled(advertiserTrackingEnabled);
    }

    /**
     * Sets whether auto initialization is enabled.
     */
    public void setAutoInitEnabled(boolean enabled) {
        implementation.setAutoInitEnabled(enabled);
    }

    /**
     * Set whether automatic logging of app events is enabled
     *
     * @param autoLogAppEventsEnabled flag, indicating whether the auto logging enabled
     */
    public void setAutoLogAppEventsEnabled(boolean autoLogAppEventsEnabled) {
        implementation.setAutoLogAppEventsEnabled(autoLogAppEventsEnabled);
    }

    /**
     * Sets the data processing options.
     */
    public void setDataProcessingOptions(String[] options, int country, int state) {
        implementation.setDataProcessingOptions(options, country, state);
    }

    public void visitFacebook(String applicationID, String profileName) {
        implementation.visitFacebook(applicationID, profileName);
    }

    /**
     * Initialize the Facebook SDK using the provided listener.
     *
     * @param listener to inform if initialization was a success.
     */
    public void sdkInit(final InitListener listener) {
        // The wrapper keeps the caller's listener contract while recording success here; errors
        // pass straight through.
        InitListener listenerWrapper = new InitListener() {
            @Override
            public void onError(String code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onSuccess() {
                // Set before notifying the caller, so isInitialized already returns true inside
                // listener.onSuccess.
                initialized = true;
                listener.onSuccess();
            }
        };
        implementation.sdkInit(listenerWrapper);
    }
}
