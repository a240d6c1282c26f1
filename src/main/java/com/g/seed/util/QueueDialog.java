package com.g.seed.util;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One waiting dialog shared by every token shown on the same Context. A token's close() takes it
 * off; the dialog goes when the last token is closed. Cancelling the dialog tells each token's
 * listener and empties the queue.
 */
public class QueueDialog {
	private static MyDialog dialog;
	private static Context dialogContext;
	private static final List<Token> tokens = new ArrayList<Token>();

	public static Token show(Context context, DialogSetting ds) {
		if (dialog == null || dialogContext != context) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new MyDialog(context, ds);
			dialogContext = context;
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					List<Token> cancelled = new ArrayList<Token>(tokens);
					tokens.clear();
					close();
					for (Token t : cancelled) {
						if (t.listener != null) {
							t.listener.onInvalid();
						}
					}
				}
			});
		} else {
			dialog.setting(ds);
		}
		Token token = new Token();
		tokens.add(token);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return token;
	}

	private static void close() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
		dialogContext = null;
	}

	/** One waiter's place in the dialog. */
	public static class Token {
		private StateListener listener;

		public void setsListener(StateListener listener) {
			this.listener = listener;
		}

		public void close() {
			if (tokens.remove(this) && tokens.isEmpty()) {
				QueueDialog.close();
			}
		}

		/** Told when the dialog is cancelled while the token is open. */
		public interface StateListener {
			void onInvalid();
		}
	}
}
