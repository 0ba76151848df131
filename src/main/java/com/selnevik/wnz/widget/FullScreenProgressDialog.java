/*
 * ProgressDialog that records the given context as its owner activity; the context must be an
 * Activity, or the cast throws ClassCastException.
 */
package com.selnevik.wnz.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class FullScreenProgressDialog extends ProgressDialog {

	public FullScreenProgressDialog(Context context) {
		super(context);
		Activity activity = (Activity) context;
		setOwnerActivity(activity);
	}
}
