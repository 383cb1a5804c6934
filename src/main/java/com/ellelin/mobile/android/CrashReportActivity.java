/*
 * Shows a crash dialog whose message and button caption come from string resource IDs in this
 * activity's manifest meta-data. It then either kills the process or finishes with RESULT_OK. The
 * choice comes from the launching intent's KILL_KEY extra and defaults to killing. The OK button,
 * cancelling, and onStop, which cancels the dialog, all lead to doFinish.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

public class CrashReportActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    public static final int REQUEST_CODE = 6666;

    public static final String KILL_KEY = "kill";

    private static final String CRASH_MESSAGE_KEY = "com.ellelin.mobile.android.CRASH_MESSAGE_KEY";
    private static final String OK_BUTTON_CAPTION_KEY = "com.ellelin.mobile.android.OK_BUTTON_CAPTION_KEY";

    private AlertDialog mDialog;
    /**
     * Default of true stays unless the intent carries a KILL_KEY extra.
     */
    private boolean isNeedKill = true;

    private void doFinish() {
        // The result is set before either exit path.
        setResult(RESULT_OK, new Intent());
        if (isNeedKill) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            finish();
        }
    }

    public void onCancel(DialogInterface dialog) {
        doFinish();
    }

    public void onClick(DialogInterface dialog, int which) {
        doFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isNeedKill = getIntent().getBooleanExtra(KILL_KEY, isNeedKill);

        Resources resources = null;
        Bundle bundle = null;
        try {
            resources = this.getPackageManager().getResourcesForApplication(this.getPackageName());
            // The meta-data entries hold resource IDs; getInt reads them and getString resolves
            // the text.
            bundle = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }

        mDialog = new AlertDialog.Builder(this) //
        .setMessage(resources.getString(bundle.getInt(CRASH_MESSAGE_KEY))) //
        .setPositiveButton(resources.getString(bundle.getInt(OK_BUTTON_CAPTION_KEY)), this) //
        .setOnCancelListener(this) //
        .create();
        // Touching outside does not dismiss it; Back still cancels and ends the activity through
        // onCancel.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (null != mDialog) {
            // Cancelling fires onCancel and so doFinish, meaning the crash screen ends as soon as
            // it is no longer visible.
            mDialog.cancel();
        }
    }
}
