/*
 * A handle to a playing sound that sets its priority and stereo volume and stops it.
 */
package com.ellelin.mobile.sound;

public interface PlayingSound {

	public void setPriority( int priority );
	public void setVolume( float left, float right );
	public void stop();
}
