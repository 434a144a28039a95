package framework;

import android.app.Dialog;
import android.content.Context;

import app.divination.R;

/**
 * Dialog on the custom_dialog style, built by AlertDialogBuilder.
 */
public class ErrorDialog extends Dialog {

	public ErrorDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	/**
	 * Shows the error's message with a single OK button that closes the dialog.
	 */
	public static ErrorDialog showError(Context context, Exception error) {
		String message = error.getMessage() != null ? error.getMessage() : error.toString();
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(R.string.error);
		builder.setMessage(message);
		builder.setConfirmButton(R.string.ok, null);
		ErrorDialog dialog = builder.create(null, null, null);
		dialog.show();
		return dialog;
	}
}
