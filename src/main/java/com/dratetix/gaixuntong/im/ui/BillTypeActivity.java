/*
 * Fetches the bill types with GetBillTypeForm and shows them in a list; tapping one starts
 * BillActivity with that BillType as its bean.
 */
package com.dratetix.gaixuntong.im.ui;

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
import com.dratetix.gaixuntong.im.bean.BillType;
import com.dratetix.gaixuntong.im.web.form.GetBillTypeForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

@Autowired
public class BillTypeActivity extends ActivityBase {
    @InjectView
    private ListView lvBillType;
    /**
     * Null until the reply arrives. The list has no rows before then, so the click listener never
     * reads it as null.
     */
    private MyAdapter<BillType> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_bill_type);

        submit(new GetBillTypeForm(self()), new MyResultListener(this) {
            @Override
            public void normalResult(JsonResult jr) {
                // The element type comes from the TypeToken, and the cast matches it.
                List<BillType> bean = (List<BillType>) jr.getData(new TypeToken<List<BillType>>() {

                }.getType());
                // The adapter is assigned to the field and set on the list in one step, so the
                // click handler reads the same instance the list shows.
                lvBillType.setAdapter(adapter = new MyAdapter<>(self(), bean,
                        R.layout.billtype_item_view));
            }
        });

        lvBillType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The BillType at the tapped position is passed as a Serializable bean, which
                // BillActivity reads through its "${bean}" injection.
                startActivity(BillActivity.class, (Serializable) adapter.getBean(position), false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
         /** umeng **/
        MobclickAgent.onPageStart("BillTypeActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
         /** umeng **/
        MobclickAgent.onPageEnd("BillTypeActivity");
        MobclickAgent.onPause(this);
    }
}
