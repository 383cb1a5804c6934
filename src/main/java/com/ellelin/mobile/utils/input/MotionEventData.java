/*
 * Mutable holder for one input event handed to MotionEventListener: a kind from MotionEventType
 * plus position, force, wheel delta, key fields and per-pointer lists, all filled in through
 * setters.
 */
package com.ellelin.mobile.utils.input;

import java.util.ArrayList;
import java.util.List;

public class MotionEventData
{
    private int id;
    private int x;
    private int y;
    /**
     * Null until set, like keyChar; the numeric fields default to 0.
     */
    private MotionEventType motionEventType;
    private float force;
    /**
     * Starts as an empty ArrayList so the getter returns a list, not null, until a setter replaces
     * it.
     */
    private List<Integer> coordinates = new ArrayList<Integer>();
    private int wheelDelta;
    private List<Integer> pointerIds = new ArrayList<Integer>();
    private String keyChar;
    private int keyCode;

    public List<Integer> getCoordinates()
    {
        // Returns the stored list itself, so changes through it alter this object.
        return coordinates;
    }

    public float getForce()
    {
        return force;
    }

    public int getId()
    {
        return id;
    }

    public String getKeyChar()
    {
        return keyChar;
    }

    public int getKeyCode()
    {
        return keyCode;
    }

    public MotionEventType getMotionEventType()
    {
        return motionEventType;
    }

    public List<Integer> getPointerIds()
    {
        return pointerIds;
    }

    public int getWheelDelta()
    {
        return wheelDelta;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public void setCoordinates(final List<Integer> coordinates)
    {
        // Keeps the caller's list reference as is; passing null makes getCoordinates return null.
        this.coordinates = coordinates;
    }

    public void setForce(final float force)
    {
        this.force = force;
    }

    public void setId(final int id)
    {
        this.id = id;
    }

    public void setKeyChar(final String keyChar)
    {
        this.keyChar = keyChar;
    }

    public void setKeyCode(final int keyCode)
    {
        this.keyCode = keyCode;
    }

    public void setMotionEventType(final MotionEventType motionEventType)
    {
        this.motionEventType = motionEventType;
    }

    public void setPointerIds(final List<Integer> pointerIds)
    {
        // Stores the given list itself, like setCoordinates.
        this.pointerIds = pointerIds;
    }

    public void setWheelDelta(final int wheelDelta)
    {
        this.wheelDelta = wheelDelta;
    }

    public void setX(final int x)
    {
        this.x = x;
    }

    public void setY(final int y)
    {
        this.y = y;
    }
}
