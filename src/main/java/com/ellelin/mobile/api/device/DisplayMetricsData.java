/*
 * Mutable holder for screen size, dpi, density and safe-area insets; updateFrom merges another
 * instance into this one and reports whether anything changed.
 */
package com.ellelin.mobile.api.device;

public class DisplayMetricsData {
private int width;
private int height;
private int dpi;
/**
 * Compared with exact float equality in updateFrom.
 */
private float density;
private int safeAreaBottom;
private int safeAreaLeft;
private int safeAreaRight;
private int safeAreaTop;

public float getDensity() {
return density;
}

public int getDpi() {
return dpi;
}

public int getHeight() {
return height;
}

public int getSafeAreaBottom() {
return safeAreaBottom;
}

public int getSafeAreaLeft() {
return safeAreaLeft;
}

public int getSafeAreaRight() {
return safeAreaRight;
}

public int getSafeAreaTop() {
return safeAreaTop;
}

public int getWidth() {
return width;
}

public void setDensity(float density) {
this.density = density;
}

public void setDpi(int dpi) {
this.dpi = dpi;
}

public void setHeight(int height) {
this.height = height;
}

public void setSafeAreaBottom(int safeAreaBottom) {
this.safeAreaBottom = safeAreaBottom;
}

public void setSafeAreaLeft(int safeAreaLeft) {
this.safeAreaLeft = safeAreaLeft;
}

public void setSafeAreaRight(int safeAreaRight) {
this.safeAreaRight = safeAreaRight;
}

public void setSafeAreaTop(int safeAreaTop) {
this.safeAreaTop = safeAreaTop;
}

public void setWidth(int width) {
this.width = width;
}

/**
 * Width and height are copied only when the incoming value is nonzero, while dpi, density and the
 * safe areas are copied whenever they differ, zero included. Example: with a held width of 1080,
 * an incoming 0 keeps 1080; with a held dpi of 420, an incoming 0 sets 0 and returns true. Passing
 * this object itself throws IllegalArgumentException, and a null argument fails on the first field
 * read.
 */
public boolean updateFrom(DisplayMetricsData displayMetricsData) {
boolean changed = false;
if (this == displayMetricsData) {
throw new IllegalArgumentException();
}
if (displayMetricsData.width != 0 && width != displayMetricsData.width) {
width = displayMetricsData.width;
changed = true;
}
if (displayMetricsData.height != 0 && height != displayMetricsData.height) {
height = displayMetricsData.height;
changed = true;
}
if (dpi != displayMetricsData.dpi) {
dpi = displayMetricsData.dpi;
changed = true;
}
if (density != displayMetricsData.density) {
density = displayMetricsData.density;
changed = true;
}
if (safeAreaBottom != displayMetricsData.safeAreaBottom) {
safeAreaBottom = displayMetricsData.safeAreaBottom;
changed = true;
}
if (safeAreaTop != displayMetricsData.safeAreaTop) {
safeAreaTop = displayMetricsData.safeAreaTop;
changed = true;
}
if (safeAreaLeft != displayMetricsData.safeAreaLeft) {
safeAreaLeft = displayMetricsData.safeAreaLeft;
changed = true;
}
if (safeAreaRight != displayMetricsData.safeAreaRight) {
safeAreaRight = displayMetricsData.safeAreaRight;
changed = true;
}
return changed;
}
}
