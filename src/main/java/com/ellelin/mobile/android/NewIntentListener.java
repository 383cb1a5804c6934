/*
 * A callback that receives an Intent through onNewIntent.
 */
package com.ellelin.mobile.android;

import android.content.Intent;

public interface NewIntentListener {
    void onNewIntent(Intent intent);
}
