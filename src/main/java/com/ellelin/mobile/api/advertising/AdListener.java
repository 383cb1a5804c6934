/*
 * Callback contract for an ad adapter. The three offer callbacks receive the adapter that produced
 * the result, and the video callbacks except start receive the ad source name. Default gives empty
 * bodies, so callers override only the events they need.
 */
package com.ellelin.mobile.api.advertising;

public interface AdListener {
    void onOfferAvailable(AdAdapter source);
    void onOfferError(AdAdapter source);
    void onOfferUnavailable(AdAdapter source);

    void onVideoAborted(String adSource);
    void onVideoError(String adSource);
    void onVideoFinished(String adSource);
    void onVideoStarted();

    class Default implements AdListener {

        @Override
        public void onOfferAvailable(AdAdapter source) {
        }

        @Override
        public void onOfferError(AdAdapter source) {
        }

        @Override
        public void onOfferUnavailable(AdAdapter source) {
        }

        @Override
        public void onVideoAborted(String adSource) {
        }

        @Override
        public void onVideoError(String adSource) {
        }

        @Override
        public void onVideoFinished(String adSource) {
        }

        @Override
        public void onVideoStarted() {
        }
    }
}
