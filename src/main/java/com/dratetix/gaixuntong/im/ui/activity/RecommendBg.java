/*
 * Lets the user choose one of five built-in post backgrounds and saves the choice on the server.
 * The stored preference is 1-based, while position_select is a 0-based index into list. The
 * adapter checks only the cell at position_select, and tapping a cell moves it there and redraws
 * the grid. save_bg sends position_select + 1; only after the server returns "1" is the value
 * stored locally and result 3002 returned.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBg extends Activity implements View.OnClickListener {
    private GridView mGridView;
    private BGPicAdapter mAdapter;
    /**
     * Zero-based index into list of the currently chosen background.
     */
    private int position_select;

    private DialogSetting dialogSetting = new DialogSetting();
    /**
     * Handle of the waiting dialog opened in save_bg and closed in onFinish.
     */
    private QueueDialog.Token token;
    /**
     * Server message shown as a toast after each save; it keeps its previous value, empty at
     * first, if a reply can't be parsed.
     */
    private String tag = "";
    private int[] list = new int[]{
            R.drawable.dybg_1,
            R.drawable.dybg_2,
            R.drawable.dybg_3,
            R.drawable.dybg_4,
            R.drawable.dybg_5};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommendbg);
        mGridView = (GridView) findViewById(R.id.RecommendBg_gridview);
        // The stored value is 1-based and defaults to 1. A stored 3 becomes index 2 (dybg_3), and
        // a stored 0 becomes index 1, the second picture.
        position_select = UserSp.getInstance(this).getUserSYSTEMBg(1);
        if (position_select == 0) {
            position_select = 1;
        } else {
            position_select--;
        }
        mAdapter = new BGPicAdapter();
        mGridView.setAdapter(mAdapter);
        MyApplication.getInstance().addActivity(this);
        findViewById(R.id.RecommendBg_save).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecommendBg");
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecommendBg");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.RecommendBg_back:
                finish();
                break;
            case R.id.RecommendBg_save:
                save_bg();
                break;
        }
    }

    private void save_bg() {
        token = QueueDialog.show(this, dialogSetting);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(this).getUserId("")));
        // The int addition happens before the string concatenation, so index 4 is sent as "5", not
        // "41".
        params.put("systemBg", position_select + 1 + "");

        Netroid.getEloquenceList(this, Config.JSON_USER_BG, params, new Listener<String>() {

            @Override
            public void onSuccess(String content) {
                System.out.println(content);
                String result = null;
                try {
                    JSONObject obj = new JSONObject(content);
                    result = obj.optString("result");
                    tag = obj.optString("tag");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // result is still null when the reply isn't valid JSON, and it is passed to the
                // login check anyway.
                MyApplication.getInstance().checkLoginStatus(RecommendBg.this, result);
                if ("1".equals(result)) {
                    // Stored locally only after the server confirms, so the local value follows
                    // the server.
                    UserSp.getInstance(RecommendBg.this).setUserSYSTEMBg(position_select + 1);
                    goback();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the waiting dialog and shows the server's tag text.
                token.close();
                Toast.makeText(RecommendBg.this, tag, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void goback() {
        Intent in = new Intent();
        in.putExtra("change", true);
        // Tells the caller through result 3002 and the extra change=true that the background
        // changed.
        setResult(3002, in);
        finish();
    }

    /**
     * Adapter over the drawable ids in list: getItem returns the id and getItemId is always 0.
     */
    class BGPicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates and caches the two child views once per recycled row, then reuses them
            // through the view tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(RecommendBg.this).inflate(
                        R.layout.recommendbg_item, parent, false);
                viewHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.RecommendBg_item_pic);
                viewHolder.mCheckBox = (CheckBox) convertView
                        .findViewById(R.id.RecommendBg_item_checbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.imageView.setImageResource(list[position]);
            // Only the cell at position_select is checked; every other cell is explicitly
            // unchecked because rows are recycled.
            if (position_select == position) {
                viewHolder.mCheckBox.setChecked(true);
            } else {
                viewHolder.mCheckBox.setChecked(false);
            }

            // Tapping either the checkbox or the picture selects this cell; the redraw then
            // unchecks the previous choice and re-checks this one, even if the tap had toggled it
            // off.
            viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position_select = position;
                    notifyDataSetChanged();
                }
            });
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position_select = position;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Cached child views of one grid cell.
     */
    private class ViewHolder {
        private ImageView imageView;
        private CheckBox mCheckBox;
    }

}
