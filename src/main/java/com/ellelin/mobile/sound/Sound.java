/*
 * Declares a sound that plays or repeats, returning a PlayingSound for each call; REPEAT_NEVER (0)
 * and REPEAT_INFINITE (-1) are repeat counts.
 */
package com.ellelin.mobile.sound;

public interface Sound {

	public static final int REPEAT_NEVER = 0;
	public static final int REPEAT_INFINITE = -1;
	
	public void destroy();

	public PlayingSound play();
	public PlayingSound play( float left, float right );
	public PlayingSound repeat( int repeats );
	public PlayingSound repeat( int repeats, float left, float right );
}
