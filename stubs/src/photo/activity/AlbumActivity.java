// Stands in for photo.activity.AlbumActivity (a local photo-picker library, not published): a grid
// of the device's images (MediaStore), newest first; a tap picks or unpicks one, up to nine in
// all. "完成" leaves the picks in Bimp.tempSelectBitmap, "取消" and back leave it as it was.
package photo.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import photo.util.Bimp;
import photo.util.ImageItem;

public class AlbumActivity extends Activity {

    private static final int MAX_PICKS = 9;

    private final List<String> mPaths = new ArrayList<String>();
    private final List<ImageItem> mPicks = new ArrayList<ImageItem>(Bimp.tempSelectBitmap);
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private TextView mTitle;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPaths();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF303F9F);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        mTitle = new TextView(this);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setGravity(Gravity.CENTER);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            Bimp.tempSelectBitmap.clear();
            Bimp.tempSelectBitmap.addAll(mPicks);
            finish();
        });
        bar.addView(cancel);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(done);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return mPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return cell(mPaths.get(position), (FrameLayout) convertView, parent);
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(mPaths.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        if (mPaths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有图片");
            empty.setGravity(Gravity.CENTER);
            grid.setEmptyView(empty);
            root.addView(empty, new LinearLayout.LayoutParams(-1, 0, 1));
        }
        setContentView(root);
        updateTitle();
    }

    @Override
    protected void onDestroy() {
        mDecoder.shutdownNow();
        super.onDestroy();
    }

    private void loadPaths() {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                mPaths.add(c.getString(0));
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
        }
    }

    private int indexOfPick(String path) {
        for (int i = 0; i < mPicks.size(); i++) {
            if (path.equals(mPicks.get(i).getImagePath())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(String path) {
        int index = indexOfPick(path);
        if (index >= 0) {
            mPicks.remove(index);
        } else if (mPicks.size() >= MAX_PICKS) {
            Toast.makeText(this, "最多选择" + MAX_PICKS + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            item.setSelected(true);
            mPicks.add(item);
        }
        mAdapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        mTitle.setText("相册 (" + mPicks.size() + "/" + MAX_PICKS + ")");
    }

    /** A square cell: the image, framed and ticked when picked; the image is decoded off the main thread. */
    private View cell(final String path, FrameLayout cell, ViewGroup parent) {
        int side = parent.getWidth() / 3;
        if (cell == null) {
            cell = new FrameLayout(this);
            cell.setPadding(6, 6, 6, 6);
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
            TextView tick = new TextView(this);
            tick.setText("✓");
            tick.setTextColor(Color.WHITE);
            tick.setBackgroundColor(0xFF2E7D32);
            tick.setPadding(12, 0, 12, 0);
            cell.addView(tick, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        cell.setLayoutParams(new ViewGroup.LayoutParams(-1, side > 0 ? side : 300));
        boolean picked = indexOfPick(path) >= 0;
        cell.setBackgroundColor(picked ? 0xFF2E7D32 : Color.TRANSPARENT);
        cell.getChildAt(1).setVisibility(picked ? View.VISIBLE : View.GONE);
        final ImageView image = (ImageView) cell.getChildAt(0);
        if (!path.equals(image.getTag())) {
            image.setTag(path);
            image.setImageDrawable(null);
            mDecoder.execute(() -> {
                final Bitmap bitmap = Bimp.decode(path, 200);
                mMain.post(() -> {
                    if (path.equals(image.getTag())) {
                        image.setImageBitmap(bitmap);
                    }
                });
            });
        }
        return cell;
    }
}
