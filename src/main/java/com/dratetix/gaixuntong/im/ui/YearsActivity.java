/*
 * Shows a list of year strings fetched from the server and hands the tapped one back to the
 * caller. onCreate submits a GetYearsForm, and when the listener's normalResult receives the JSON
 * data, the data is read as a list of strings, wrapped in a MyAdapter and bound to the injected
 * list view. A tap sets result code 11 with the chosen year and closes the screen. onResume and
 * onPause bracket the page for Umeng analytics.
 */
package com.dratetix.gaixuntong.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.g.seed.activity.ActivityBase;
import com.g.seed.adapter.MyAdapter;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.web.form.GetYearsForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@Autowired
public class YearsActivity extends ActivityBase {

    @InjectView
    private ListView lvYears;

    private MyAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_years);

        submit(new GetYearsForm(self(), 5), new MyResultListener(this) {
            @Override
            public void normalResult(JsonResult result) {
                // The anonymous TypeToken subclass keeps the generic List<String> type, so the
                // JSON array is parsed into strings.
                List<String> bean = (List) result.getData(new TypeToken<List<String>>() {
                }.getType());

                adapter = new MyAdapter<String>(YearsActivity.this.self(), bean, R.layout.years_item_view);
                lvYears.setAdapter(adapter);
            }
        });

        lvYears.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller reads the chosen year from the "year" extra under result code 11.
                setResult(11, new Intent().putExtra("year", (String) adapter.getBean(position)));
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        //友盟计时
        MobclickAgent.onPageStart("YearsActivity");
        MobclickAgent.onResume(YearsActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟计时
        MobclickAgent.onPageEnd("YearsActivity");
        MobclickAgent.onPause(YearsActivity.this);
    }

}
