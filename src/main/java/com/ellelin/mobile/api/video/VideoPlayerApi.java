/*
 * Wraps a VideoPlayerProtocol and packs the URL, source and two mutable display flags into a new
 * VideoPlayerSettings on each play call.
 */
package com.ellelin.mobile.api.video;

import com.ellelin.mobile.api.Api;

public class VideoPlayerApi implements Api
{
    private final VideoPlayerProtocol implementation;

    /**
     * Both flags are read only when play runs, so a setter affects later plays and not one already
     * started.
     */
    protected boolean autoClose = false;
    protected boolean showCloseButton = true;

    public VideoPlayerApi(final VideoPlayerProtocol implementation)
    {
        this.implementation = implementation;
    }

    @Override
    public <T extends Api> boolean haveSupport(final Class<T> klass)
    {
        return VideoPlayerApi.class == klass;
    }

    public void play(final String url, final Source source, final VideoPlayerListener listener)
    {
        // The last settings argument is fixed to false on every call.
        implementation.play(new VideoPlayerSettings(url, source, autoClose, showCloseButton, false), listener);
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }
}
