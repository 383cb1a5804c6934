/*
 * Mutable holder for playback options: URI, source type, auto-close, and close and mute button
 * visibility. The no-argument constructor gives an empty URI, SIMPLE source and all flags false.
 * The protocol's reader fills the fields through setters, and AndroidVideoPlayer copies them into
 * intent extras.
 */
package com.ellelin.mobile.api.video;

public class VideoPlayerSettings {

  private boolean autoClose;
  private boolean showCloseButton;
  private boolean showMuteButton;
  private String uri;
  private Source source;

  public VideoPlayerSettings() {
    uri = "";
    source = Source.SIMPLE;
    autoClose = false;
    showCloseButton = false;
    showMuteButton = false;
  }

  public boolean getAutoClose() { return autoClose; }

  public boolean getShowCloseButton() { return showCloseButton; }

  public boolean getShowMuteButton() { return showMuteButton; }

  public Source getSource() { return source; }

  public String getUri() { return uri; }

  public void setAutoClose(boolean autoClose) { this.autoClose = autoClose; }

  public void setShowCloseButton(boolean showCloseButton) { this.showCloseButton = showCloseButton; }

  public void setShowMuteButton(boolean showMuteButton) { this.showMuteButton = showMuteButton; }

  public void setSource(Source source) { this.source = source; }

  public void setUri(String uri) { this.uri = uri; }

  @Override
  public String toString() {
    // The two button flags are printed in quotes, unlike autoClose.
    return "VideoPlayerSettings{" +
      "uri='" + uri + '\'' +
      ", source='" + source + '\'' +
      ", autoClose=" + autoClose +
      ", showCloseButton='" + showCloseButton + '\'' +
      ", showMuteButton='" + showMuteButton + '\'' +
    "}";
  }

  /**
   * Stores each argument as given, without replacing null values with defaults.
   */
  public VideoPlayerSettings(String uri, Source source, boolean autoClose, boolean showCloseButton, boolean showMuteButton) {
    this.uri = uri;
    this.source = source;
    this.autoClose = autoClose;
    this.showCloseButton = showCloseButton;
    this.showMuteButton = showMuteButton;
  }
}
