/*
 * Declares six ad adapter operations: two take an r6.b_2 listener, three take a q6.c placement
 * with their own listener, and e takes an activity with ad unit and placement ids.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public interface f_2 {

    void a(Context context, boolean testMode, r6.b_2 listener);
    void b(Context context, String adUnitId, q6.d_2 adSize, r6.b_2 listener);
    void c(Context context, q6.c placement, h_2 bannerAdListener);
    void d(Context context, RelativeLayout bannerLayout, q6.c placement, int screenWidthDp, int screenHeightDp, g bannerAdListener);
    void e(Activity activity, String adUnitId, String placementId);
    void f(Context context, q6.c placement, i_2 rewardListener);

}
