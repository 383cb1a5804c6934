/*
 * Controls for a music track: play once, play looped, set left and right volume, stop and destroy.
 */
package com.ellelin.mobile.sound;

public interface Music {

	public void destroy();

	public void play();
	public void playLooped();
	public void setVolume( float left, float right );
	public void stop();
}
