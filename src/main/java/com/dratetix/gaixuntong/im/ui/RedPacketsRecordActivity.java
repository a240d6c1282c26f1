/*
 * Shows the paged red-packet records for one year, on two tabs: packets received and packets sent.
 * One request form is shared by two list presenters, one per record kind. Whichever presenter is
 * attached to the pull-to-refresh list is the one that reload, clearData and paging act on. Every
 * server reply goes through RPResultListener, which sets page info, binds the bean plus year to
 * the views and parses "pageList" into the presenter matching form.type. The year can change
 * through a wheel popup filled by a years request, or through an activity result with code 11.
 */
package com.dratetix.gaixuntong.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.g.seed.activity.ActivityBase;
import com.g.seed.adapter.MyAdapter;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.autowired.Params;
import com.g.seed.util.ListViewPresenter;
import com.g.seed.view.GTextView;
import com.g.seed.web.result.JsonResult;
import com.g.seed.web.result.Result;
import com.g.seed.web.resultlistener.IJsonResultListener;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.RedPacketsRecord;
import com.dratetix.gaixuntong.im.bean.RedPacketsRecord.RecordItemR;
import com.dratetix.gaixuntong.im.bean.RedPacketsRecord.RecordItemS;
import com.dratetix.gaixuntong.im.ui.activity.RedRnvelopeInfo;
import com.dratetix.gaixuntong.im.view.ExtPullToRefreshListView;
import com.dratetix.gaixuntong.im.web.form.GetYearsForm;
import com.dratetix.gaixuntong.im.web.form.ViewRedPacketRecordForm;
import com.dratetix.gaixuntong.im.web.form.ViewRedPacketRecordForm.RPType;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.gemall.mail.wheel.adapters.ArrayWheelAdapter;
import com.gemall.mail.wheel.widget.WheelView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

@Autowired
public class RedPacketsRecordActivity extends ActivityBase {

    @InjectView
    private ExtPullToRefreshListView lvRedPacketsRecord;
    @InjectView
    private RadioGroup radioGroup;

    /**
     * Shared by both presenters; its type and year fields are the query state, so any change must
     * be followed by reload on the attached presenter to take effect.
     */
    private ViewRedPacketRecordForm form = new ViewRedPacketRecordForm(this);
    /**
     * Received-records presenter; it and lvps wrap the same ListView, so only the one attached to
     * lvRedPacketsRecord is live.
     */
    private ListViewPresenter<RecordItemR> lvpr;
    private ListViewPresenter<RecordItemS> lvps;
    @InjectView
    private GTextView txtYears;
    @InjectView
    private ImageView imgHead;
    /**
     * Assigned only when the years request returns; the popup's OK handler reads the chosen year
     * from it.
     */
    private ArrayWheelAdapter awa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_red_packets_record);

        // Starts on the receive tab so the first load matches lvpr, which is attached below.
        form.type = RPType.receive;

        // Defaults to the current year as a four-digit string.
        form.year = DateFormat.format("yyyy", System.currentTimeMillis()).toString();

        ListView refreshableView = lvRedPacketsRecord.getRefreshableView();
        // One listener serves both presenters; it decides how to parse each reply from form.type
        // at reply time, not from which presenter asked.
        RPResultListener prp = new RPResultListener(this);
        MyAdapter<RecordItemR> receiveApt = new MyAdapter<RecordItemR>(this.self(),
                R.layout.red_packets_record_view);
        lvpr = new ListViewPresenter<RedPacketsRecord.RecordItemR>(refreshableView, form, receiveApt, prp);
        MyAdapter<RecordItemS> sendApt = new MyAdapter<RecordItemS>(this.self(),
                R.layout.red_packets_record_view2);
        lvps = new ListViewPresenter<RecordItemS>(refreshableView, form, sendApt, prp);

        // Attach the receive presenter first so the initial loadData fetches received records.
        lvRedPacketsRecord.setListViewPresenter(lvpr);
        lvRedPacketsRecord.getListViewPresenter().loadData();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The presenter still attached here belongs to the tab being left, so its rows are
                // cleared before the swap.
                lvRedPacketsRecord.getListViewPresenter().clearData();
                // form.type must be set before reload, because RPResultListener reads it to choose
                // the item type and target presenter.
                if (checkedId == R.id.rbReceive) {
                    form.type = RPType.receive;
                    lvRedPacketsRecord.setListViewPresenter(lvpr);
                } else if (checkedId == R.id.rbSend) {
                    form.type = RPType.send;
                    lvRedPacketsRecord.setListViewPresenter(lvps);
                }
                // Reload through the newly attached presenter so paging restarts for the new tab
                // with the same year.
                lvRedPacketsRecord.getListViewPresenter().reload();
            }

        });

        lvRedPacketsRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = lvRedPacketsRecord.getRefreshableView();
                // The item comes from whatever adapter the attached presenter set, so it is a
                // RecordItemR or a RecordItemS; any other object leaves rid null, and null is
                // still passed on.
                Object o = lv.getAdapter().getItem(position);
                String rid = null;
                if (o instanceof RecordItemR) {
                    rid = ((RecordItemR) o).redEnvelopeId;
                } else if (o instanceof RecordItemS) {
                    rid = ((RecordItemS) o).redEnvelopeId;
                }
                Intent intent = new Intent(RedPacketsRecordActivity.this, RedRnvelopeInfo.class);
                intent.putExtra("redRnvelopeId", rid);
                // No head image path is supplied from this screen.
                intent.putExtra("headpath", "");
                startActivity(intent);
            }

        });

        // The popup is built once here so viewYears only has to fill and show it.
        initPopwinForMutilAccount();
    }

    @OnClick2(R.id.txtYears)
    void viewYears(View v) {
        GetYearsForm f = new GetYearsForm(this.self(), 5);
        this.submit(f, new MyResultListener(this) {

            @Override
            public void normalResult(JsonResult result) {
                List<String> beans = (List<String>) result.getData(new TypeToken<List<String>>() {
                }.getType());
                // The popup is shown first and the wheel's adapter is replaced afterwards; awa is
                // kept so the OK handler can read the selected label.
                popupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
                awa = new ArrayWheelAdapter<String>(self(), beans.toArray(new String[beans.size()]));
                wv.setViewAdapter(awa);
            }
        });

    }

    private PopupWindow popupWindow;
    private WheelView wv;

    /**
     * Builds the year popup. Back just dismisses it. OK takes the wheel's current label as
     * form.year and reloads the attached presenter, so the new year applies to whichever tab is
     * active.
     */
    private void initPopwinForMutilAccount() {
        View view = LayoutInflater.from(this).inflate(R.layout.year_selector, null);
        wv = (WheelView) view.findViewById(R.id.year);
        view.findViewById(R.id.txtBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.txtOK).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Reads the label at the wheel's current index from the adapter set in viewYears.
                form.year = awa.getItemText(wv.getCurrentItem()).toString();
                lvRedPacketsRecord.getListViewPresenter().reload();

            }
        });
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Fades from opaque white to transparent white; five rows are visible at once.
        wv.setShadowColor(0xFFFFFFFF, 0x00FFFFFF, 0x00FFFFFF);
        wv.setVisibleItems(5);

    }

    /**
     * Handles each page reply for both tabs and stops the pull-to-refresh indicator once the
     * request ends.
     */
    class RPResultListener extends MyResultListener implements IJsonResultListener {

        public RPResultListener(final Context context) {
            super(context);
        }

        @Override
        public void normalResult(final JsonResult result) {

            // The whole payload is parsed once for page numbers and the fields bound through
            // update; the list itself is parsed separately below.
            RedPacketsRecord bean = result.getData(RedPacketsRecord.class);
            lvRedPacketsRecord.getListViewPresenter().setPageInfo(bean.getPage(), bean.getTotlePage());
            JsonElement jsonElementPageList = result.getData().getAsJsonObject().get("pageList");
            // The year is added so the bound views show which year the records belong to.
            Params params = new Params(bean);
            params.put("year", form.year);
            RedPacketsRecordActivity.this.update(params);
            // A missing or non-array pageList empties the attached list instead of leaving the
            // previous page shown.
            if (jsonElementPageList == null || !jsonElementPageList.isJsonArray()) {
                lvRedPacketsRecord.getListViewPresenter().clearData();
            } else {
                // TypeToken keeps the generic element type, so Gson builds RecordItemR or
                // RecordItemS objects instead of untyped maps.
                if (form.type == RPType.receive) {
                    Type type2 = new TypeToken<List<RedPacketsRecord.RecordItemR>>(
                            ) {
                    }.getType();
                    List<RecordItemR> beanList = new Gson().fromJson(jsonElementPageList, type2);
                    lvpr.setBeanList(beanList);
                } else if (form.type == RPType.send) {
                    Type type2 = new TypeToken<List<RedPacketsRecord.RecordItemS>>(
                            ) {
                    }.getType();
                    List<RecordItemS> beanList = new Gson().fromJson(jsonElementPageList, type2);
                    lvps.setBeanList(beanList);
                }
            }
        }

        @Override
        public void after(Result result) {
            // The indicator is completed only if a pull gesture started it; programmatic loads
            // leave it alone.
            super.after(result);
            if (lvRedPacketsRecord.isRefreshing()) {
                lvRedPacketsRecord.onRefreshComplete();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 11 carries the chosen year in the "year" extra; the list is then
        // reloaded for that year.
        if (resultCode == 11) {
            form.year = data.getStringExtra("year");
            lvRedPacketsRecord.getListViewPresenter().reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause below so page visits and durations are counted.
        MobclickAgent.onPageStart("RedPacketsRecordActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RedPacketsRecordActivity");
        MobclickAgent.onPause(this); // 统计时长
    }

}
