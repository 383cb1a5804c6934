/*
 * Callback interface that receives the DialogResult when a dialog finishes.
 */
package com.ellelin.mobile.api.system.dialog;

public interface DialogResultListener {
    public void onDialogFinished(DialogResult result);
}
