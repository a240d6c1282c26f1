/*
 * Lists the bills of one bill type for the current month, grouped by day in an expandable
 * pull-to-refresh list. The BillType arrives through injection, a message box shows its name, and
 * a GetBillForm is submitted. The "list" array in the reply is parsed into Bill objects. Each bill
 * goes into mBills under its yyyy-MM-dd day, and the first bill of a day also adds a group to
 * expandableBill that reads its children back from the same map; finally every group is expanded.
 */
package com.dratetix.gaixuntong.im.ui;

import android.os.Bundle;

import com.g.seed.activity.ActivityBase;
import com.g.seed.adapter.MyExpandableListAdapter;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.Inject;
import com.g.seed.autowired.InjectView;
import com.g.seed.util.MessageBox;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.Bill;
import com.dratetix.gaixuntong.im.bean.BillType;
import com.dratetix.gaixuntong.im.web.form.GetBillForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

@Autowired
public class BillActivity extends ActivityBase {
    /**
     * Filled through the "${bean}" injection; BillTypeActivity supplies this BillType when it
     * starts this screen.
     */
    @Inject("${bean}")
    private BillType billType;
    /**
     * Text built from the injected bean's name and shown once in a message box on create.
     */
    @Inject("账单类型：${bean.name}")
    String intro;
    @InjectView
    private PullToRefreshExpandableListView listView;
    /**
     * Group list handed to the adapter; each entry is a day string that has a matching key in
     * mBills.
     */
    private List<MyExpandableListAdapter.IExpandableBean> expandableBill = new ArrayList<MyExpandableListAdapter.IExpandableBean>();
    /**
     * Maps a day string to that day's bills. Groups read their children from here, so adding a
     * bill to a list here changes its group without touching expandableBill.
     */
    private Map<String, List<Bill>> mBills = new HashMap<String, List<Bill>>();
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_bill);

        MessageBox.show(this, intro);

        // The month is formatted as yyyy-MM from the device clock; the type id and the numbers 10
        // and 1 go to the form unchanged.
        GetBillForm gbf = new GetBillForm(this, new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date()), billType.getId(), 10, 1);
        // Created before the submit so the callback can notify it; it is attached to the list at
        // the end of onCreate.
        final MyExpandableListAdapter adapter = new MyExpandableListAdapter(this, R.layout.bill_group_title, R.layout.bill_view, expandableBill);
        submit(gbf, new MyResultListener(this) {
            @Override
            public void normalResult(JsonResult jr) {
                List<Bill> bills = jr.gson().fromJson(jr.getData().getAsJsonObject().get("list"), new TypeToken<List<Bill>>() {
                }.getType());
                for (Bill bill : bills) {
                    // getDate is read as epoch milliseconds and formatted in the default time
                    // zone, so the grouping day depends on the device's zone.
                    final String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(bill.getDate()));
                    // Example: bills on day A, day A and day B yield two groups, A with two
                    // children and B with one, in the order in which each day first appears.
                    if (!mBills.containsKey(day)) {
                        mBills.put(day, new ArrayList<Bill>());
                        expandableBill.add(new MyExpandableListAdapter.IExpandableBean() {
                            public Object getGroup() {
                                return day;
                            }

                            public List<?> getChildren() {
                                return mBills.get(day);
                            }
                        });
                    }
                    mBills.get(day).add(bill);
                }
                // The adapter is notified once, after every bill is placed, and then each group is
                // expanded by index so every day opens with its bills visible.
                adapter.notifyDataSetChanged();
                for (int i = 0; i < expandableBill.size(); i++) {
                    listView.getRefreshableView().expandGroup(i);
                }
            }
        });

        listView.getRefreshableView().setAdapter(adapter);
    }

    private long oneDay() {
        // Computed in int arithmetic: 24 × 3600 × 1000 = 86,400,000, well under the int limit,
        // then widened to long on return.
        return 24 * 3600 * 1000;// 一天
    }

    @Override
    protected void onResume() {
        super.onResume();
         /** umeng **/
        MobclickAgent.onPageStart("BillActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
         /** umeng **/
        MobclickAgent.onPageEnd("BillActivity");
        MobclickAgent.onPause(this);
    }
}
