/*
 * Shows the current user's notices in a pull-to-refresh list. Pulling down reloads page 1 and
 * pulling up requests the next page, both through netLoadData. netLoadData encrypts the user id,
 * asks for eight items per page, and either replaces or appends the adapter's data. The page field
 * is shared state: a refresh resets it to 1 before sending, while a load-more advances it only
 * after a successful parse with a non-null list. Opening the screen also starts a first refresh
 * and marks the user's messages as read in the local database.
 */
package com.dratetix.gaixuntong.im.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.g.seed.util.DialogSetting;
import com.g.seed.util.QueueDialog;
import com.g.seed.util.RSACoder;
import com.dratetix.gaixuntong.im.Config;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.adapter.NoticeListAdapter;
import com.dratetix.gaixuntong.im.bean.NoticeEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.netroid.Netroid;
import com.dratetix.gaixuntong.im.network.resultdata.UserQueryResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.util.MyEncryptor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 通知消息的
 */
public class Notice extends Activity {
    private PullToRefreshListView mListView;
    private NoticeListAdapter mAdapter;
    /**
     * Compared in netLoadData only against type_refresh; any other value is treated as a load-more
     * when the page number is built.
     */
    private int type_refresh = 1001;
    private int type_loadmore = 1002;
    /**
     * Number of the last page merged into the list; a load-more requests page + 1.
     */
    private int page = 1;
    private DialogSetting dialogSetting = new DialogSetting();
    private QueueDialog.Token token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);
        mListView = (PullToRefreshListView) findViewById(R.id.notice_listView);
        // BOTH turns on pull-down and pull-up, and the labels below are set separately for each
        // direction.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setPullLabel("下拉刷新", PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setPullLabel("上拉加载", PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setReleaseLabel("释放立即刷新", PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setReleaseLabel("松开加载", PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setRefreshingLabel("正在刷新", PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setRefreshingLabel("正在加载", PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                netLoadData(type_refresh);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                netLoadData(type_loadmore);
            }
        });
        // Registered with the application here and removed again in onDestroy.
        MyApplication.getInstance().addActivity(this);
        // The first load is a refresh, so page becomes 1 and the adapter is created from its
        // result.
        netLoadData(type_refresh);
        // 通知消息内容打开改变状态 已读取
        SQLiteDataController.markUserMessageRead(UserSp.getInstance(this).getUserId(""), UserSp.getInstance(this).getUserId(""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Notice");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Notice");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    private void netLoadData(final int type) {
        // Each call shows a new dialog and overwrites token; onFinish closes whatever token the
        // field holds at that point.
        token = QueueDialog.show(this, dialogSetting);
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id is sent RSA-encrypted with MyEncryptor.pubkey rather than as plain text.
        params.put("userId", RSACoder.encryptByPubkey(MyEncryptor.pubkey, UserSp.getInstance(this).getUserId(null)));
        params.put("pagesize", "8");
        params.put("showAll", "1");
        // Worked example: after a refresh and two successful load-mores, page is 3, so the next
        // pull-up sends page=4 and page becomes 4 only on success. A pull-down always sends
        // page=1.
        if (type == type_refresh) {
            page = 1;
            params.put("page", page + "");
        } else {
            params.put("page", (page + 1) + "");
        }
        Netroid.getEloquenceList(this, Config.JSON_USER_jsonRequestList, params, new Listener<String>() {
            @Override
            public void onSuccess(String jsonData) {
                System.out.println(jsonData);
                UserQueryResultData data = new UserQueryResultData();
                int result = data.parseData(jsonData, 1009);
                MyApplication.getInstance().checkLoginStatus(Notice.this, data.getResult());
                // Only a parse result of 1 changes the list; any other result leaves the adapter
                // and page unchanged.
                if (result == 1) {
                    List<NoticeEntity> mNoticeEntities = data.getmNoticeEntities();
                    if (mNoticeEntities != null) {
                        if (type == type_refresh) {
                            // The adapter is created on the first successful refresh; later
                            // refreshes replace its data through setBean.
                            if (mAdapter == null) {
                                mAdapter = new NoticeListAdapter(Notice.this, mNoticeEntities);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.setBean(mNoticeEntities);
                            }
                        } else if (type == type_loadmore) {
                            // Advances even when the returned list is empty, but is skipped when
                            // the list is null.
                            page++;
                            if (mAdapter != null) {
                                mAdapter.updateBean(mNoticeEntities);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                token.close();
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }
        });
    }


    /**
     * Acts only on the notice_back id, which finishes the activity; any other view id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_back:
                finish();
                break;
        }
    }

}
