/*
 * Shows modal AlertDialogs on an Activity and sends the user's input back through an
 * ActionCallback. Text and password entry share one builder that inflates the given layout, fills
 * in its entry field and calls back only on confirm. The list dialog calls back with the index of
 * the tapped item, and the view dialog only shows a message with a button that closes it.
 */
package com.prilaria.zkungfu.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prilaria.zkungfu.activity.R;
import com.prilaria.zkungfu.util.SystemUtil;

public class CommonDialog {
	public static void openDialog(final Activity activity, String lable,
			String value, final ActionCallback actionCallback, boolean isNum) {

		commonDialog(activity, lable, value, R.layout.common_dialog,
				actionCallback, isNum);
	}

	public static void openPasswordDialog(final Activity activity,
			String lable, String value, final ActionCallback actionCallback,
			boolean isNum) {

		commonDialog(activity, lable, value, R.layout.common_password_dialog,
				actionCallback, isNum);
	}

	private static void commonDialog(Activity activity, String lable,
			String value, int dialoglayout,
			final ActionCallback actionCallback, boolean isNum) {
		// Both layouts must hold an EditText with id common_dialog_value, because it is looked up
		// by that id whatever layout is passed.
		LayoutInflater inflater = LayoutInflater.from(activity);
		final View commonDialogView = inflater.inflate(dialoglayout, null);
		final EditText valueEntryView = (EditText) commonDialogView
				.findViewById(R.id.common_dialog_value);
		// A number input type makes the keyboard offer digits instead of free text.
		if (isNum) {
			valueEntryView.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		valueEntryView.setText(value);

		// The value is read when confirm is pressed, not when the dialog opens, so edits made by
		// the user are included.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				actionCallback.callback(SystemUtil
						.isStrNull(valueEntryView.getText()));
			}
		};
		// The cancel button has a null listener, so it only closes the dialog and the callback is
		// never called.
		new AlertDialog.Builder(activity).setTitle(lable)
				.setView(commonDialogView)
				.setNegativeButton(activity.getString(R.string.common_dialog_cancel), null)
				.setPositiveButton(activity.getString(R.string.common_dialog_confirm),
						onClickListener).show();

	}

	public static void openSpinnerDialog(Activity activity, String lable,
			String[] value, String selected,
			final ActionCallback actionCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Only the items are shown on this dialog; the title and the selected value are not
		// applied to it.
		builder.setItems( value,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The index is sent as a decimal string, so tapping the third item sends
						// "2".
						actionCallback.callback(which + "");
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void openDialogView(Activity activity, String title,
			String value) {
		// The single button uses the confirm label but has no listener, so pressing it only closes
		// the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(value)
				.setNegativeButton(activity.getString(R.string.common_dialog_confirm), null)
				.show();
	}

}
