/*
 * Builds a FacebookApi on a protocol whose methods do nothing and return fixed empty values: false
 * for the checks, null for the profile fields and the token, an empty string for the version and
 * an empty picture array. Only sdkInit with a listener reacts, by reporting success at once.
 */
package com.ellelin.mobile.api;

public class DummyFacebookApi extends FacebookApi {
    public DummyFacebookApi() {
        super(new DummyFacebookApiProtocol());
    }

    private static final class DummyFacebookApiProtocol implements FacebookApiProtocol {
        @Override
        public void sdkInit() {
        }

        @Override
        public void sdkInit(InitListener initListener) {
            // Reports success immediately, so code waiting on initialization continues.
            initListener.onSuccess();
        }


        @Override
        public String getSdkVersion() {
            return "";
        }

        @Override
        public void setAutoInitEnabled(boolean autoInitEnabled) {
        }

        @Override
        public void setAutoLogAppEventsEnabled(boolean autoLogAppEventsEnabled) {
        }

        @Override
        public void setAdvertiserIdCollectionEnabled(boolean advertiserIdCollectionEnabled) {
        }

        @Override
        public void setAdvertiserTrackingEnabled(boolean enable) {
        }

        @Override
        public void enableDebugLogging() {
        }


        /**
         * Never calls the listener, so a caller waiting for a login result receives no callback.
         */
        @Override
        public void login(LoginListener listener) {
        }

        @Override
        public void logout() {
        }

        @Override
        public boolean isLoggedIn() {
            // Always false, consistent with the null profile getters below.
            return false;
        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getFirstName() {
            return null;
        }

        @Override
        public String getLastName() {
            return null;
        }

        @Override
        public byte[] getProfilePicture() {
            // An empty array rather than null, so callers can check the length without a null
            // test.
            return new byte[0];
        }

        @Override
        public void addListener(ProfileListener listener) {
        }

        @Override
        public void removeListener(ProfileListener listener) {
        }

        @Override
        public String getAccessToken() {
            return null;
        }

        @Override
        public void setDataProcessingOptions(String[] options, int country, int state) {
        }

        @Override
        public void emitStatisticsEvent(String event, String[] keys) {
        }

        @Override
        public void addDeepLinkListener(DeepLinkListener listener) {
        }

        @Override
        public void removeDeepLinkListener(DeepLinkListener listener) {
        }

        @Override
        public boolean canVisitFacebook(String appId, String url) {
            // False here; visitFacebook below also does nothing.
            return false;
        }

        @Override
        public void visitFacebook(String appId, String url) {

        }
    }
}
