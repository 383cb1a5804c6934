/*
 * Kinds of input event for pointers, keys, back button, scroll and mouse, plus NONE.
 */
package com.ellelin.mobile.utils.input;

public enum MotionEventType
{
	POINTER_DOWN,
	NEXT_POINTER_DOWN,
	POINTER_MOVE,
	NEXT_POINTER_UP,
	CANCEL,
	POINTER_UP,
	BUTTON_BACK,
	PRESSED_KEY,
	RELEASED_KEY,
	SCROLL,
	MOUSE_MOVE,
	NONE
}
