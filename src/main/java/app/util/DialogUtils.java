/*
 * Creates and shows dialogs that share the custom_dialog style and a hidden, resizing soft-input
 * mode. Titles, messages and button labels may be a String or an Integer string resource id,
 * resolved through Resources. Message and alert dialogs go through AlertDialogBuilder and show an
 * ErrorDialog. List dialogs bind item text and a check-mark column with a SimpleAdapter, and store
 * the dialog as the ListView's tag.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.divination.R;
import framework.AlertDialogBuilder;
import framework.ErrorDialog;

public class DialogUtils {

	public static Dialog createDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.custom_dialog);
		adjustSoftInput(dialog);
		return dialog;
	}

	/**
	 * STATE_HIDDEN keeps the keyboard closed when the dialog opens. ADJUST_RESIZE shrinks the
	 * window to fit above the keyboard once it appears.
	 */
	public static void adjustSoftInput(Dialog dialog) {
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * text is either an Integer resource id or any object shown via toString(); a null text
	 * throws. Back always cancels this dialog; the cancelable flag only controls closing by a
	 * touch outside.
	 */
	public static Dialog createTextDialog(Context context, int layoutId, int textViewId, Object text, boolean cancelable) {
		Dialog dialog = DialogUtils.createDialog(context);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setContentView(layoutId);
		TextView title = (TextView) dialog.findViewById(textViewId);
		if (text instanceof Integer) {
			title.setText((Integer) text);
		} else {
			title.setText(text.toString());
		}
		return dialog;
	}

	/**
	 * Neither Back nor an outside touch closes this dialog, so the caller must dismiss the
	 * returned dialog. It is already showing when returned.
	 */
	public static Dialog showProgressDialog(Context context) {
		Dialog dialog = DialogUtils.createDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.progress_dialog);
		DialogUtils.startLoadingAnimation(context, (ImageView) dialog.findViewById(R.id.loadingView));
		dialog.show();
		return dialog;
	}

	/**
	 * Expects R.drawable.loading to be an AnimationDrawable. A null view is skipped without error.
	 */
	public static void startLoadingAnimation(Context context, ImageView imageView) {
		if (imageView != null) {
			imageView.setImageResource(R.drawable.loading);
			AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
			ad.start();
		}
	}

	/**
	 * A null message shows the literal text "NULL", and a null button label leaves that button
	 * out. All buttons share clickListener. The width ratio, position and top margin go to
	 * builder.create unchanged.
	 */
	public static ErrorDialog showMessageDialog(Context context, Object title, Object message, Object positiveText, Object negetiveText, Object neutralText, DialogInterface.OnClickListener clickListener, Float layoutWidthRatio, Integer position, Float openTopMargin) {
		Resources resource = context.getResources();
		// A null title passes the Integer cast and then fails when unboxed for getString, so the
		// title must be set.
		String dialogTitle = title instanceof String ? (String) title : resource.getString((Integer) title);
		String dialogMessage = message instanceof String ? (String) message : (message != null ? resource.getString((Integer) message) : "NULL");

		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		if (positiveText != null) {
			builder.setConfirmButton(positiveText instanceof String ? (String) positiveText : resource.getString((Integer) positiveText), clickListener);
		}
		if (negetiveText != null) {
			builder.setCancelButton(negetiveText instanceof String ? (String) negetiveText : resource.getString((Integer) negetiveText), clickListener);
		}
		if (neutralText != null) {
			builder.setNeutralButton(neutralText instanceof String ? (String) neutralText : resource.getString((Integer) neutralText), clickListener);
		}
		ErrorDialog dialog = builder.create(layoutWidthRatio, position, openTopMargin);
		dialog.show();
		return dialog;
	}

	/**
	 * Each item becomes a map with "text" and "checked". Only the item at selectedIndex gets the
	 * "√" sign, so -1 marks none. For example, items {"A","B"} with selectedIndex 1 give checked
	 * values "" and "√".
	 */
	public static void showListDialog(Context context, int layoutId, int titleTextViewId, int listViewId, int valueItemLayout, int valueItemTextViewId, int valueItemImageViewId, int selectedIndex, Object title, String[] items, AdapterView.OnItemClickListener listener, boolean cancelable) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Starts at -1 and is incremented before the comparison, so the first item compares as
		// index 0.
		int index = -1;
		for (String item : items) {
			Map<String, String> map = new HashMap<String, String>(1);
			map.put("text", item);
			index++;
			map.put("checked", index == selectedIndex ? "\u221a" : "");
			list.add(map);
		}
		// The from and to arrays pair by position: "text" goes to the text view id and "checked"
		// to the image view id.
		ListAdapter adapter = new SimpleAdapter(context, list, valueItemLayout, new String[] { "text", "checked" }, new int[] { valueItemTextViewId, valueItemImageViewId });

		Dialog dialog = DialogUtils.createTextDialog(context, layoutId, titleTextViewId, title, cancelable);
		ListView lv = (ListView) dialog.findViewById(listViewId);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
		// Keeps the dialog reachable from the list view through its tag.
		lv.setTag(dialog);

		dialog.show();
	}

	/**
	 * Loads the items from a string array resource and fills in the app's standard list-dialog
	 * layout and view ids.
	 */
	public static void showSingleChoiceDialog(Context context, int titleId, int stringArrayId, int selectedIndex, AdapterView.OnItemClickListener listener, boolean cancelable) {
		String[] items = context.getResources().getStringArray(stringArrayId);
		DialogUtils.showListDialog(context, R.layout.list_dialog, R.id.title, R.id.listView1, R.layout.list_item, R.id.item_text, R.id.item_checked, selectedIndex, titleId, items, listener, cancelable);
	}

	/**
	 * Works like showMessageDialog with a single confirm button. When clickListener is null, a
	 * DismissClickListener closes the dialog on click. buttonText must not be null, and the dialog
	 * is not returned.
	 */
	public static void showAlertDialog(Context context, Object title, Object message, Object buttonText, DialogInterface.OnClickListener clickListener, Float layoutWidthRatio, Integer position, Float openTopMargin) {
		Resources resource = context.getResources();

		String dialogTitle = title instanceof String ? (String) title : resource.getString((Integer) title);
		String dialogMessage = message instanceof String ? (String) message : (message != null ? resource.getString((Integer) message) : "NULL");
		String confirmButtonText = buttonText instanceof String ? (String) buttonText : resource.getString((Integer) buttonText);

		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
		builder.setConfirmButton(confirmButtonText, clickListener == null ? new DismissClickListener() : clickListener);

		ErrorDialog dialog = builder.create(layoutWidthRatio, position, openTopMargin);
		dialog.show();
	}

}
