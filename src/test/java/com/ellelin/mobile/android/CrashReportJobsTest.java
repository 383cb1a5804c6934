/*
 * Starts the crash report activity under Robolectric with its kill extra set to false. It then
 * checks that the alert it shows carries the crash message and an OK button, and that pressing OK
 * finishes the activity with RESULT_OK.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.welvarel.meq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportJobsTest {

    @Test
    public void showsTheCrashMessageAndOkFinishesWithResultOk() {
        Intent intent = new Intent().putExtra(CrashReportActivity.KILL_KEY, false);
        // setup() runs create, start and resume, so the dialog already exists when the latest one
        // is fetched.
        CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.crash_message), shadowOf(dialog).getMessage().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.button_ok), ok.getText().toString());

        ok.performClick();
        // Idling the main looper runs whatever the click posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
