/*
 * Builds an ErrorDialog in code, with no layout file. The setters store a title, a message, and up
 * to three buttons, each with a listener, in three slots: 0 is cancel, 1 is neutral and 2 is
 * confirm. create reads these fields when it is called and assembles a white vertical layout of a
 * title, a scrolling message and a button bar. Setters can be called in any order and repeated,
 * and the last call for a slot wins. Changes made after create do not reach a dialog that is
 * already built, because create copies each text and listener into its views and click handlers.
 */
package framework;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.ScreenUtils;

/**
 * Builds an ErrorDialog with a title, a message and up to three buttons. A button's listener gets
 * DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL and closes the dialog itself;
 * a button without a listener just closes it.
 */
public class AlertDialogBuilder {
	/**
	 * Indexed by slot: slot 0 reports BUTTON_NEGATIVE, slot 1 BUTTON_NEUTRAL and slot 2
	 * BUTTON_POSITIVE to the listener.
	 */
	private static final int[] BUTTON_ORDER = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
			DialogInterface.BUTTON_POSITIVE };

	private final Context context;
	private String title;
	private String message;
	/**
	 * A null text leaves that slot out of the button bar, and its listener is then never used.
	 */
	private final String[] buttonTexts = new String[3];
	private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	public AlertDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public AlertDialogBuilder setTitle(int titleId) {
		return setTitle(context.getString(titleId));
	}

	public AlertDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public AlertDialogBuilder setMessage(int messageId) {
		return setMessage(context.getString(messageId));
	}

	public AlertDialogBuilder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
		return setButton(2, text, listener);
	}

	public AlertDialogBuilder setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
		return setConfirmButton(context.getString(textId), listener);
	}

	public AlertDialogBuilder setCancelButton(String text, DialogInterface.OnClickListener listener) {
		return setButton(0, text, listener);
	}

	public AlertDialogBuilder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
		return setButton(1, text, listener);
	}

	/**
	 * slot must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
	 */
	private AlertDialogBuilder setButton(int slot, String text, DialogInterface.OnClickListener listener) {
		buttonTexts[slot] = text;
		listeners[slot] = listener;
		return this;
	}

	/**
	 * @param layoutWidthRatio
	 *            horizontal margin of the message in dp, null for 16
	 * @param position
	 *            gravity of the message text, null for centred
	 * @param openTopMargin
	 *            top margin of the message in dp, null for 12
	 */
	public ErrorDialog create(Float layoutWidthRatio, Integer position, Float openTopMargin) {
		// Created first so that the click handlers below can capture it and pass it to the
		// listeners.
		final ErrorDialog dialog = new ErrorDialog(context);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// 12 dp rounded to pixels, used both as the root's top padding and as the message's bottom
		// margin.
		int pad = ScreenUtils.dpToPxRounded(context, 12);
		root.setPadding(0, pad, 0, 0);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(0xFF333333);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextSize(16);
		messageView.setTextColor(0xFF555555);
		messageView.setGravity(position != null ? position : Gravity.CENTER);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(messageView);
		// Both margins fall back to their defaults only when the argument is null; a value of 0
		// really removes the margin.
		int side = ScreenUtils.dpToPxRounded(context, layoutWidthRatio != null ? layoutWidthRatio : 16f);
		int top = ScreenUtils.dpToPxRounded(context, openTopMargin != null ? openTopMargin : 12f);
		// Zero height with weight 1 gives the message the height left over after the title and the
		// button bar, and the ScrollView scrolls a longer message.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		lp.setMargins(side, top, side, pad);
		root.addView(scrollView, lp);

		LinearLayout buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		// Slots are visited from 0 to 2, so the buttons run cancel, neutral, confirm from left to
		// right. Each button gets width 0 and weight 1, which shares the bar equally among the
		// buttons present.
		for (int slot = 0; slot < 3; slot++) {
			if (buttonTexts[slot] == null)
				continue;
			// Copied into final locals so that each anonymous handler keeps the values of its own
			// slot.
			final int which = BUTTON_ORDER[slot];
			final DialogInterface.OnClickListener listener = listeners[slot];
			Button button = new Button(context);
			button.setText(buttonTexts[slot]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			buttonBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(root);
		// 85% of the screen width in pixels, truncated; for example, 1080 px gives 918.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
