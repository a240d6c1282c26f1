/*
 * Picker that returns a zodiac sign to its caller. Each radio button maps to a Chinese sign name
 * that is returned under the "constellation" extra with RESULT_OK, and the screen finishes right
 * away. The back control finishes without setting a result, so the caller receives Android's
 * default RESULT_CANCELED. The activity registers with MyApplication on create and unregisters on
 * destroy.
 */
package com.dratetix.gaixuntong.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.umeng.analytics.MobclickAgent;

public class Select_Constellation extends Activity {

    private RadioGroup mRadioGroup;
    private Button mButton;
    private TextView tile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.select_constellation);
        tile = (TextView) this.findViewById(R.id.tv_title1);
        mButton = (Button) this.findViewById(R.id.btn_submit);
        mRadioGroup = (RadioGroup) this.findViewById(R.id.selectcon_RadioGroup);
        // The title reads "Select constellation"; the submit button is hidden because checking a
        // sign already returns it.
        tile.setText("选择星座");
        mButton.setVisibility(View.GONE);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {// 监听事件
                // Each of the twelve ids returns its own sign name; any other id does nothing and
                // the screen stays open.
                switch (checkedId) {
                    case R.id.radioButton_baiyang:
                        back("白羊座");
                        break;

                    case R.id.radioButton_jinniu:
                        back("金牛座");
                        break;
                    case R.id.radioButton_shuangzi:
                        back("双子座");
                        break;
                    case R.id.radioButton_juxie:
                        back("巨蟹座");
                        break;

                    case R.id.radioButton_shizi:
                        back("狮子座");
                        break;
                    case R.id.radioButton_chunv:
                        back("处女座");
                        break;

                    case R.id.radioButton_tianping:
                        back("天秤座");
                        break;
                    case R.id.radioButton_tianxie:
                        back("天蝎座");
                        break;
                    case R.id.radioButton_sheshou:
                        back("射手座");
                        break;
                    case R.id.radioButton_mojie:
                        back("摩羯座");
                        break;
                    case R.id.radioButton_shuiping:
                        back("水瓶座");
                        break;
                    case R.id.radioButton_shuangyu:
                        back("双鱼座");
                        break;
                }
            }
        });
        findViewById(R.id.ll_left_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Select_Constellation.this.finish();
            }
        });

        // Paired with removeActivity in onDestroy so the application's activity list only holds
        // live screens.
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Select_Constellation"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Select_Constellation");
        MobclickAgent.onPause(this); // 统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    /**
     * Puts the sign name into the result intent and finishes, so exactly one selection is
     * delivered per visit.
     */
    private void back(String code) {
        Intent data = new Intent();
        data.putExtra("constellation", code);
        this.setResult(RESULT_OK, data);
        finish();
    }
}
