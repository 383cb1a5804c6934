/*
 * Gives VideoPlayerApi a protocol that plays nothing: each play reports VideoResult.error with the
 * message "dummy" before returning, and a null listener is ignored.
 */
package com.ellelin.mobile.api.video;

public class DummyVideoPlayerApi extends VideoPlayerApi
{
    public DummyVideoPlayerApi()
    {
        super(new DummyVideoPlayerProtocol());
    }

    private static final class DummyVideoPlayerProtocol implements VideoPlayerProtocol
    {
        @Override
        public void play(final VideoPlayerSettings settings, final VideoPlayerListener listener)
        {
            if (listener != null)
            {
                listener.onVideoResult(VideoResult.error, "dummy");
            }
        }
    }
}
