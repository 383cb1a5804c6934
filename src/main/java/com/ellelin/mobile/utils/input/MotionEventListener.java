/*
 * Callback interface; onMotionEvent receives a MotionEventData describing an input event.
 */
package com.ellelin.mobile.utils.input;

public interface MotionEventListener
{
	public void onMotionEvent(MotionEventData motionEvent);
}
