/*
 * Builds the loading dialog shown during background work.
 */
package com.torderia.common.utils.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.dyhdyh.widget.loading.factory.DialogFactory;

/**
 * The loading dialog: a small spinning progress bar on a clear window.
 */
public class CustomLoadingDialogFactory implements DialogFactory {

	@Override
	public Dialog onCreateDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// Must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		// Without this, the default dialog frame would show behind the spinner.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back and outside taps do nothing; only dismiss() closes it.
		dialog.setCancelable(false);
		return dialog;
	}
}
