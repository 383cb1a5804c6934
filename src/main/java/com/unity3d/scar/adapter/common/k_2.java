/*
 * Implements f_2's a and b by forwarding to the r6.c in field a, and e by looking up a q6.a_2 by
 * placement id in map b. The constructor leaves field a null, so it must be assigned before a or b
 * is called. Map b starts empty and is concurrent.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class k_2 implements f_2 {

    protected d_2<m_2> d;
    protected r6.c a;

    protected q6.a_2 c;

    protected Map<String, q6.a_2> b;

    public k_2(d_2<m_2> errorHandler) {
        this.b = new ConcurrentHashMap<>();
        this.d = errorHandler;
    }

    @Override
    public void a(Context context, boolean setTestDeviceIds, r6.b_2 sdkInitializeListener) {
        a.a(context, setTestDeviceIds, sdkInitializeListener);
    }

    @Override
    public void b(Context context,
                  String adUnitId,
                  q6.d_2 bannerSize,
                  r6.b_2 sdkInitializeListener) {
        a.b(context, adUnitId, bannerSize, sdkInitializeListener);
    }

    @Override
    public void e(final Activity activity,
                  final String adUnitId,
                  final String placementId) {
        final q6.a_2 ad = b.get(placementId);
        if (ad == null) {
            String message = "Could not find ad for placement '" + placementId + "'.";
            // For placement "p1" the message is "Could not find ad for placement 'p1'.", wrapped
            // by b_2.f with the NO_AD_ERROR code.
            d.handleError(b_2.f(placementId, adUnitId, message));
            return;
        }

        // The runnable shows this local ad, so a later call to e that replaces c does not change
        // which ad the earlier show uses.
        c = ad;
        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.a(activity);
            }
        });
    }
}
