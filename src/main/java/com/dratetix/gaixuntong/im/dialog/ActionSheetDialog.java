/*
 * Builds a bottom-anchored choice dialog entirely in code. builder() creates the title, the
 * scrolling content area, the cancel row and the Dialog. setTitle, setCancelable,
 * setCanceledOnTouchOutside, set and show all use those objects, so calling any of them before
 * builder() throws NullPointerException. addSheetItem only queues an entry; set() turns the whole
 * queue into rows. show() rebuilds the rows each time it runs, while shownew() shows whatever
 * set() last built.
 */
package com.dratetix.gaixuntong.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of choices. Call builder() first, then the setters and addSheetItem, then show().
 * A sheet kept for reuse is built once with set() and shown with shownew().
 */
public class ActionSheetDialog {

	private Context mContext;
	private Dialog mDialog;
	private TextView mTitle;
	private LinearLayout mContent;
	/**
	 * Grows with each addSheetItem and is never cleared, so each set() rebuilds rows from every
	 * item added so far, including ones added after an earlier show().
	 */
	private List<SheetItem> mItems = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		mContext = context;
	}

	public ActionSheetDialog builder() {
		// Padding in px: at density 2.0, dip(12) gives 12*2+0.5 = 24.5, truncated to 24.
		int pad = dip(12);
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout sheet = new LinearLayout(mContext);
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setBackgroundColor(Color.WHITE);
		mTitle = new TextView(mContext);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextColor(Color.GRAY);
		mTitle.setPadding(pad, pad, pad, pad);
		mTitle.setVisibility(View.GONE);
		sheet.addView(mTitle);
		ScrollView scroll = new ScrollView(mContext);
		mContent = new LinearLayout(mContext);
		mContent.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(mContent);
		sheet.addView(scroll);
		root.addView(sheet);

		// The cancel row sits outside the ScrollView, so it stays visible however many items
		// overflow; it only dismisses and calls no item listener.
		TextView cancel = row("取消", Color.BLACK);
		cancel.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(48));
		lp.topMargin = pad;
		root.addView(cancel, lp);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(root);
		Window window = mDialog.getWindow();
		// A transparent window background lets only the white sheet and cancel row show, with the
		// root's padding as a gap around them.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Bottom gravity with a full-width, content-high layout makes the dialog sit along the
		// bottom edge of the screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		mTitle.setText(title);
		// The title stays GONE until this is called, so a sheet without a title leaves no empty
		// gap above the items.
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
		mItems.add(new SheetItem(name, color, listener));
		return this;
	}

	/**
	 * Puts the added items into the sheet, numbered from 1 in the order they were added.
	 */
	public void set() {
		// Clearing first keeps a repeated set() or show() from stacking a second copy of every
		// row.
		mContent.removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			final SheetItem item = mItems.get(i);
			// The listener gets a 1-based position: the first item added gives 1, the third gives
			// 3.
			final int which = i + 1;
			// An item added with a null color falls back to Blue.
			TextView tv = row(item.name, item.color == null ? SheetItemColor.Blue.color : item.color.color);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null listener is allowed; the listener runs before dismiss, and the sheet
					// closes either way.
					if (item.listener != null)
						item.listener.onClick(which);
					mDialog.dismiss();
				}
			});
			// A 1-px divider goes before every row except the first, so three items get two
			// dividers.
			if (i > 0) {
				View line = new View(mContext);
				line.setBackgroundColor(0xFFDDDDDD);
				mContent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			mContent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(48)));
		}
	}

	/** Shows a sheet already built with set(). */
	public void shownew() {
		mDialog.show();
	}

	public void show() {
		set();
		mDialog.show();
	}

	private TextView row(String text, int color) {
		TextView tv = new TextView(mContext);
		tv.setText(text);
		tv.setTextSize(18);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private int dip(int v) {
		// Adding 0.5 rounds to the nearest pixel: 48 dp at density 1.5 gives 72.5, which becomes
		// 72.
		return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		/**
		 * Both values are fully opaque ARGB colors, applied as the row's text color.
		 */
		Blue(0xFF037BFF), Gra(0xFF333333);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener listener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
			this.name = name;
			this.color = color;
			this.listener = listener;
		}
	}
}
