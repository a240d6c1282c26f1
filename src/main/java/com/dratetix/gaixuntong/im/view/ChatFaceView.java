/*
 * Builds its whole layout in code in init: two grids stacked with equal weight above a row of two
 * tabs, and only one grid visible at a time. Taps go straight to the EmotionClickListener, and the
 * view keeps no text or selection state of its own.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.util.ResourceUtil;

/**
 * Face panel of the chat bottom bar. The first tab holds emoji that go into the text box (its last
 * key deletes backwards); the second holds the GIF faces, sent at once by drawable name (mt_01 to
 * mt_16, resolved again by name through ResourceUtil when the message is shown).
 */
public class ChatFaceView extends LinearLayout {

	/**
	 * Each entry is the exact string handed to the listener; the emoji grid shows one more cell
	 * than this array holds, and that extra last cell is the delete key.
	 */
	private static final String[] EMOJI = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
			"\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31",
			"\uD83D\uDE34", "\uD83D\uDE44", "\uD83D\uDE09", "\uD83D\uDE0F", "\uD83D\uDE14", "\uD83D\uDE22",
			"\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83C\uDF39", "\u2764",
			"\uD83C\uDF89", "\uD83C\uDF7A" };
	/**
	 * Label drawn in the extra delete cell.
	 */
	private static final String DEL = "\u232B";
	private static final int GIF_COUNT = 16;

	private EmotionClickListener mListener;
	private GridView mNormalGrid;
	private GridView mGifGrid;

	public ChatFaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setEmotionClickListener(EmotionClickListener listener) {
		mListener = listener;
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// A cell height of 40 dp in pixels; emoji cells use it as is and GIF cells use twice that.
		final int size = dip(40);

		mNormalGrid = grid(context, 8);
		mNormalGrid.setAdapter(new FaceAdapter(EMOJI.length + 1) {
			@Override
			View item(int position) {
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(24);
				tv.setText(position < EMOJI.length ? EMOJI[position] : DEL);
				tv.setLayoutParams(new AbsListViewParams(size));
				return tv;
			}
		});
		mNormalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener == null)
					return;
				// A position at or past EMOJI.length is the delete cell. The listener then gets
				// null text with isDel true, so it must check isDel before using the text.
				boolean isDel = position >= EMOJI.length;
				mListener.onNormalFaceClick(isDel ? null : new SpannableString(EMOJI[position]), isDel);
			}
		});

		mGifGrid = grid(context, 4);
		mGifGrid.setAdapter(new FaceAdapter(GIF_COUNT) {
			@Override
			View item(int position) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// When the lookup returns -1 the cell stays blank, but tapping it still sends the
				// name.
				int resId = ResourceUtil.getDrawableId(gifName(position));
				if (resId != -1)
					iv.setImageResource(resId);
				iv.setLayoutParams(new AbsListViewParams(size * 2));
				return iv;
			}
		});
		mGifGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null)
					mListener.onGifFaceClick(gifName(position));
			}
		});
		// Hidden at start, so the emoji tab is the one shown first.
		mGifGrid.setVisibility(GONE);

		LinearLayout tabs = new LinearLayout(context);
		// Each tab shows its own grid and hides the other; weight 1 splits the row evenly between
		// the two tabs at 36 dp high.
		tabs.addView(tab(context, "表情", mNormalGrid, mGifGrid), new LayoutParams(0, dip(36), 1));
		tabs.addView(tab(context, "动态表情", mGifGrid, mNormalGrid), new LayoutParams(0, dip(36), 1));

		// Both grids get height 0 with weight 1, so the visible one fills whatever the tab row
		// leaves, and the GONE one takes no room.
		addView(mNormalGrid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mGifGrid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static String gifName(int position) {
		// %02d pads to two digits, so position 0 gives "mt_01" and position 15 gives "mt_16".
		return String.format("mt_%02d", position + 1);
	}

	private GridView grid(Context context, int columns) {
		GridView grid = new GridView(context);
		grid.setNumColumns(columns);
		grid.setGravity(Gravity.CENTER);
		// A transparent selector, so a tapped cell shows no highlight.
		grid.setSelector(android.R.color.transparent);
		return grid;
	}

	private TextView tab(Context context, String text, final View show, final View hide) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		tv.setBackgroundColor(0xFFEEEEEE);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show.setVisibility(VISIBLE);
				hide.setVisibility(GONE);
			}
		});
		return tv;
	}

	private int dip(int v) {
		// Rounds to the nearest pixel: 40 dp at density 1.5 is 60.5, which becomes 60.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Grid cells need AbsListView.LayoutParams; each cell spans the full column width at a fixed
	 * height.
	 */
	private static class AbsListViewParams extends android.widget.AbsListView.LayoutParams {
		AbsListViewParams(int height) {
			super(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
	}

	/**
	 * Serves a fixed number of cells, with the position doubling as both item and id. getView
	 * builds a fresh view through item on every call.
	 */
	private abstract static class FaceAdapter extends BaseAdapter {
		private final int count;

		FaceAdapter(int count) {
			this.count = count;
		}

		abstract View item(int position);

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return item(position);
		}
	}

	public interface EmotionClickListener {
		void onNormalFaceClick(SpannableString ss, boolean isDel);

		void onGifFaceClick(String gifResName);
	}
}
