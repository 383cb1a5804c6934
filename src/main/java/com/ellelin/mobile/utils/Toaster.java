/*
 * Shows short Android toasts posted to the UI thread, only when a context was given and the
 * level's allowed flag is set; the context is cast to Activity, so it must be one.
 */
package com.ellelin.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class Toaster {

	public enum ToastLevel {
		io_write(false),
		io_read(false),
		gc(false),
		long_operation(false);

		private final boolean allowed;
		ToastLevel(boolean allowed) {
			this.allowed = allowed;
		}

	}

	private final Context context;

	public Toaster(Context context) {
		this.context = context;
	}

	public void toast(ToastLevel level, final String msg) {
		if (context != null && level.allowed) {
			((Activity)context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
