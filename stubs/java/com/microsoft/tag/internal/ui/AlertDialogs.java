package com.microsoft.tag.internal.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the tag reader SDK's dialogs: AlertDialogs built from string ids, whose buttons
 * report DialogInterface.BUTTON_* to the listener.
 */
public class AlertDialogs {

	public interface DialogClickListener {
		public void onClick(int which);
	}

	public static AlertDialog showAlert(Context context, int titleStringId, int messageStringId, DialogClickListener listener) {
		DialogConfig config = new DialogConfig();
		config.set(DialogConfig.DialogKey.TITLE_STRING_ID, titleStringId);
		config.set(DialogConfig.DialogKey.MESSAGE_STRING_ID, messageStringId);
		config.set(DialogConfig.DialogKey.NEGATIVE_BUTTON_STRING_ID, android.R.string.ok);
		return show(context, config, listener);
	}

	public static AlertDialog show(Context context, DialogConfig config, final DialogClickListener listener) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClick(which);
				}
			}
		};
		AlertDialog.Builder b = new AlertDialog.Builder(context)
				.setTitle(config.get(DialogConfig.DialogKey.TITLE_STRING_ID))
				.setMessage(config.get(DialogConfig.DialogKey.MESSAGE_STRING_ID));
		Integer positive = config.get(DialogConfig.DialogKey.POSITIVE_BUTTON_STRING_ID);
		if (positive != null) {
			b.setPositiveButton(positive, click);
		}
		Integer negative = config.get(DialogConfig.DialogKey.NEGATIVE_BUTTON_STRING_ID);
		if (negative != null) {
			b.setNegativeButton(negative, click);
		}
		return b.show();
	}
}
