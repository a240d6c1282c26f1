/*
 * Lists saved login account records with a label for the current account, and lets the user pick,
 * delete or close. ready builds the adapter, hooks item clicks to IListener.onSelect and registers
 * an MR receiver with Messager. Each row's delete button sends its record under the
 * login_record_item_view_ondel name. MR catches it, asks for confirmation, removes the record from
 * the adapter's list, refreshes the list and reports it through onDel. setBeans must follow ready,
 * which creates the adapter.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.g.seed.adapter.MyAdapter;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.GIntent;
import com.g.seed.autowired.Inject;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.autowired.ViewManagerCallBack;
import com.g.seed.util.Messager;
import com.g.seed.view.IUpdateAble;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.LoginAccountRecord;

import java.util.List;

@Autowired(R.layout.login_account_record_view)
public class LoginAccountRecordView extends LinearLayout implements ViewManagerCallBack {
    @InjectView
    private ListView lvRecord;
    @InjectView
    private TextView txtCurrAccount;

    public LoginAccountRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginAccountRecordView(Context context) {
        super(context);
    }

    MyAdapter<LoginAccountRecord> adapter;

    /**
     * Item clicks are ignored while no listener is set. The adapter created here is the one
     * setBeans and MR later use.
     */
    @Override
    public void ready(GIntent intent) {
        adapter = new MyAdapter<LoginAccountRecord>(getContext(), ItemView.class);
        lvRecord.setAdapter(adapter);
        lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelect(adapter.getBean(position));
                }
            }
        });
        Messager.getInstance().putReceiver(new MR(this));
    }

    public void setBeans(List<LoginAccountRecord> beans) {
        adapter.setBeanList(beans);
        adapter.notifyDataSetChanged();
    }

    /**
     * Calls the listener without a null check, so setListener must run before the close button can
     * be pressed.
     */
    @OnClick2(R.id.btn_close)
    void close(View view) {
        listener.onClose();
    }

    public void setCurrAccount(String string) {
        txtCurrAccount.setText(string);
    }

    IListener listener;

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public interface IListener {
        void onSelect(LoginAccountRecord bean);

        void onDel(LoginAccountRecord bean);

        void onClose();
    }

    /**
     * Row view built by MyAdapter from the item layout; it holds its record only to send it when
     * deleted.
     */
    @Autowired(R.layout.login_record_item_view)
    static class ItemView extends RelativeLayout implements IUpdateAble<LoginAccountRecord> {
        public ItemView(Context context) {
            super(context);
        }

        @Inject
        LoginAccountRecord bean;

        @OnClick2(R.id.btn_del)
        void del(View view) {
             // Delete goes through Messager rather than a direct reference, so it reaches the MR
             // that ready registered. The name must match the one in MR's constructor.
             Messager.getInstance().send("login_record_item_view_ondel", new Messager.Data(bean));
        }

        @Override
        public void update(LoginAccountRecord bean) {
            this.bean = bean;
        }
    }

    // Asks for confirmation before removing a record whose delete button was clicked
    static class MR extends Messager.MReceiver<LoginAccountRecordView> {
        public MR(LoginAccountRecordView owner) {
            // Subscribes under the same name ItemView.del sends.
            super(owner, "login_record_item_view_ondel");
        }

        @Override
        public void receive(String name, final Messager.Data data) {
            final CommonAlertDialog dialog = new CommonAlertDialog(owner().getContext()).builder()
                    .setTitle("提示").setMsg("确定要删除吗?").setTitieVisibility(false).showBottomLine();
            dialog.setNegativeButton("取消", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first entry equal to the sent record, so with duplicate records
                    // only one is dropped per confirmation. onDel then gets that same record.
                    LoginAccountRecord bean = (LoginAccountRecord) data.get();
                    owner().adapter.getBeanList().remove(bean);
                    owner().adapter.notifyDataSetChanged();

                    if (owner().listener != null) {
                        owner().listener.onDel(bean);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
