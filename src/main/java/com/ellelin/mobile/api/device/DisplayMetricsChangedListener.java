/*
 * Callback that receives display metrics after they change.
 */
package com.ellelin.mobile.api.device;

public interface DisplayMetricsChangedListener {
void onDisplayMetricsChanged(DisplayMetricsData data);
}
