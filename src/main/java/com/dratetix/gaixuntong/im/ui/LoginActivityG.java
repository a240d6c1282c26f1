/*
 * Login screen that remembers previously used accounts as JSON under key "items" in the
 * "loginRecords" preferences and restores the record flagged current when it opens. The user can
 * pick or delete saved accounts from a popup. Submitting LoginForm either shows a second popup of
 * accounts when the server returns code "2", or saves the user and updates the records. It then
 * broadcasts "clear_activity" and opens InitData or MenuActivity. A Messager receiver fills the
 * form after password recovery or registration. loginRecords is the in-memory list that every
 * handler edits; saveLoginRecords writes it back.
 */
package com.dratetix.gaixuntong.im.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.g.seed.activity.ActivityBase;
import com.g.seed.autowired.Autowired;
import com.g.seed.autowired.InjectView;
import com.g.seed.autowired.OnClick2;
import com.g.seed.autowired.Params;
import com.g.seed.autowired.ViewManager;
import com.g.seed.util.Messager;
import com.g.seed.util.Util;
import com.g.seed.view.GEditText;
import com.g.seed.web.result.JsonResult;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.bean.LoginAccountRecord;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.db.SQLiteDataController;
import com.dratetix.gaixuntong.im.sp.UserSp;
import com.dratetix.gaixuntong.im.ui.activity.InitData;
import com.dratetix.gaixuntong.im.util.Utils;
import com.dratetix.gaixuntong.im.view.LoginAccountRecordView;
import com.dratetix.gaixuntong.im.view.MultiAccountView;
import com.dratetix.gaixuntong.im.web.form.LoginForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;
import com.dratetix.gaixuntong.im.xmpp.service.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@Autowired
public class LoginActivityG extends ActivityBase {

	@InjectView
	private GEditText edtAccount;
	@InjectView
	private GEditText edtPassword;
	@InjectView
	private CheckBox cbRemeber;

	private List<LoginAccountRecord> loginRecords;
	private SharedPreferences mSharePre;
	private LoginAccountRecordView loginAccountRecordView;
	private PopupWindow popwinForLoginRecord;

	@InjectView
	private ImageView imgHeadBG;
	@InjectView
	private ImageView imgHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.login_activity_g);
		// mSharePre must be assigned before loadLoginAccountRecord reads from it.
		mSharePre = getSharedPreferences("loginRecords", Context.MODE_PRIVATE);
		loginRecords = loadLoginAccountRecord();
		setDefaultAccount();
		cbRemeber.setChecked(isRemeber());
		initPopwinForLoginRecord();
		initPopwinForMutilAccount();
		cbRemeber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				setRemeber(arg1);
			}
		});
		edtAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Changing the account wipes the password, so one account's password is never left
				// paired with another account.
				edtPassword.setText("");
			}
		});
		Messager.getInstance().putReceiver(new MyMR(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivityG");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivityG");
		MobclickAgent.onPause(this);
	}

	private boolean isRemeber() {
		return PreferenceUtils.getPrefBoolean(this, "is_remember_pwd", false);
	}

	private void setRemeber(boolean bool) {
		PreferenceUtils.setPrefBoolean(this, "is_remember_pwd", bool);
	}

	private void initPopwinForLoginRecord() {
		loginAccountRecordView = new LoginAccountRecordView(this);
		new ViewManager(loginAccountRecordView, new Params()).flate();
		// -1 is MATCH_PARENT, so the popup spans the whole screen in both directions.
		popwinForLoginRecord = new PopupWindow(loginAccountRecordView, -1, -1);
		loginAccountRecordView
				.setListener(new LoginAccountRecordView.IListener() {

					@Override
					public void onSelect(LoginAccountRecord bean) {
						putRecord(bean);
						popwinForLoginRecord.dismiss();
					}

					@Override
					public void onClose() {
						popwinForLoginRecord.dismiss();
					}

					@Override
					public void onDel(LoginAccountRecord bean) {
						// findRecord matches the exact account string. If nothing matches, null is
						// removed and the list stays the same.
						loginRecords.remove(findRecord(bean.getAccount()));
						saveLoginRecords();

						if (bean.getCurr()) {
							update(null);
						}
					}
				});
	}

	private MultiAccountView multiAccountView;
	private PopupWindow popwinForMutilAccount;

	private void initPopwinForMutilAccount() {
		multiAccountView = new MultiAccountView(this);
		new ViewManager(multiAccountView, new Params()).flate();
		popwinForMutilAccount = new PopupWindow(multiAccountView, -1, -1);
		multiAccountView
				.setL(new MultiAccountView.MultiAccountViewListener() {

					@Override
					public void onSelect(String data) {
						// The password is kept here because setting the account text fires the
						// watcher that clears the password field. It is put back afterwards.
						String password = edtPassword.value();
						// When no saved record matches, a new record with the current password and
						// an empty head URI is made current. It is not added to loginRecords; that
						// only happens in loginRecordManage after a successful login.
						if (!putAccount(data)) {
							edtAccount.setText(data);
							putRecord(new LoginAccountRecord(data, edtPassword
									.value(), ""));
						}
						edtPassword.setText(password);
						popwinForMutilAccount.dismiss();
					}

					@Override
					public void onCancel() {
						popwinForMutilAccount.dismiss();
					}
				});
	}

	@OnClick2(R.id.imgUserMore)
	void imgUserMore_onClick(View v) {
		List<LoginAccountRecord> l = new ArrayList<LoginAccountRecord>();

		for (LoginAccountRecord unit : loginRecords) {

			// Leaves out the account currently typed, using a case-sensitive comparison.
			if (!unit.getAccount().equals(edtAccount.value())) {
				l.add(unit);
			}
		}
		loginAccountRecordView.setCurrAccount(edtAccount.value());
		loginAccountRecordView.setBeans(l);
		// A y offset of minus the field height places the popup over the account field instead of
		// below it.
		popwinForLoginRecord.showAsDropDown(edtAccount, 0,
				-edtAccount.getHeight());
	}

	private void setDefaultAccount() {

		for (LoginAccountRecord unit : loginRecords) {

			// Only the first record flagged current is restored.
			if (unit.getCurr()) {
				putRecord(unit);
				break;
			}
		}
	}

	private boolean putAccount(String account) {
		LoginAccountRecord lar = findRecord(account);

		if (lar != null) {
			putRecord(lar);
		}
		return lar != null;
	}

	private void putRecord(LoginAccountRecord lar) {
		updateWithoutCache(lar);
		setCurr(lar);
		// Without a head image the background is hidden and the padding is 10dp; with one, the
		// padding is 22dp.
		imgHeadBG.setVisibility(TextUtils.isEmpty(lar.getHeadUri()) ? View.GONE
				: View.VISIBLE);
		int p = TextUtils.isEmpty(lar.getHeadUri()) ? dip2px(10) : dip2px(22);
		imgHead.setPadding(p, p, p, p);
	}

	public int dip2px(float dpValue) {
		return Util.dip2px(this, dpValue);
	}

	@OnClick2(R.id.forgetPwd)
	void forgetPwd(View v) {
		startActivity(ForgetPassword.class);
	}

	@OnClick2(R.id.loginBtn)
	void login(View v) {
		LoginForm form = new LoginForm(this);
		submit(form, new MyResultListener(this) {
			@Override
			public void normalResult(JsonResult json) {
				// Code "2" means several accounts match the login. protype carries a "data" array
				// of strings, e.g. {"data":["a","b"]} becomes the list [a, b]. The return skips
				// logging in; the user picks an account and submits again.
				if (json.getResultCode().equals("2")) {// 多账号登录
					String protype = json.getProtype().toString();
					JsonParser parser = new JsonParser();
					JsonObject jason = parser.parse(protype).getAsJsonObject();
					JsonElement je = jason.get("data");
					Gson gson = new Gson();
					String[] accounts = gson.fromJson(je, String[].class);
					multiAccountView.setData(Arrays.asList(accounts));
					popwinForMutilAccount.showAtLocation(LoginActivityG.this
							.getRootView(), Gravity.CENTER, 0, 0);
					return;
				}
				// User and records are saved first, then other screens are told to close, then the
				// next screen starts.
				login(json.getProtype().toString());
				Messager.getInstance().send("clear_activity");
				initData();
			}

		});
	}

	private void login(String json) {
		loginRecordManage(Utils.saveUserEntity(self(), json));
	}

	private static class MyMR extends Messager.MReceiver<LoginActivityG> {

		public MyMR(LoginActivityG owner) {
			super(owner, null);
		}

		@Override
		public void receive(String tag, Messager.Data data) {

			// Both "account" and "password" are required; a message missing either is ignored.
			if (tag.equals("FindBackPasswrodSuccess")) {

				if (data.get("account") == null || data.get("password") == null) {
					return;
				}
				String account = data.get("account").toString();

				if (!owner().putAccount(account)) {
					owner().update(null);
					owner().edtAccount.setText(account);
				}
				owner().edtPassword.setText(data.get("password").toString());
			} else if (tag.equals("register_success")) {
				// The payload is the user JSON string. The account field gets the user's GaiNumber
				// and the password is left empty, so the stored record has no password.
				UserEntity user = Utils.saveUserEntity(owner(), (String) data.get());
				owner().edtAccount.setText(user.getGaiNumber());
				owner().edtPassword.setText("");
				owner().loginRecordManage(user);
			}
		}
	}

	@OnClick2(R.id.directRegister)
	void register(View v) {
		startActivity(RegisterActivityG.class);
	}

	/**
	 * Matches the typed account against saved records case-insensitively. For example, "Abc" finds
	 * "abc", and that record gets the new head URI instead of a duplicate being added. The
	 * password is stored only when the remember box is checked, otherwise null. A new record is
	 * appended, made current, and the list is persisted.
	 */
	private void loginRecordManage(UserEntity user) {
		LoginAccountRecord lar = null;
		boolean isExist = false;

		for (LoginAccountRecord unit : loginRecords) {
			// isExist is reassigned on every pass, and the break keeps it true once a match is
			// found.
			isExist = lowerCase(edtAccount.value()).equals(
					lowerCase(unit.getAccount()));

			if (isExist) {
				lar = unit;
				lar.setHeadUri(user.getUserHead());
				break;
			}
		}

		if (lar == null) {
			lar = new LoginAccountRecord(edtAccount.value(), edtPassword
					.value(), user.getUserHead());
		}
		lar.setPassword(cbRemeber.isChecked() ? edtPassword.value() : null);

		if (!isExist) {
			loginRecords.add(lar);
		}
		setCurr(lar);
		saveLoginRecords();
	}

	private void setCurr(LoginAccountRecord currRecord) {

		// Clearing every flag first leaves at most one record in the list marked current.
		for (LoginAccountRecord unit : loginRecords) {
			unit.setCurr(false);
		}
		currRecord.setCurr(true);
	}

	private LoginAccountRecord findRecord(String account) {

		for (LoginAccountRecord unit : loginRecords) {

			if (account.equals(unit.getAccount())) {
				return unit;
			}
		}
		return null;
	}

	List<LoginAccountRecord> loadLoginAccountRecord() {
		// A TypeToken is needed because the list's element type is erased at runtime. The "[]"
		// default yields an empty list on first run.
		Type listType = new TypeToken<List<LoginAccountRecord>>() {
		}.getType();

		return new Gson().fromJson(mSharePre.getString("items", "[]"), listType);
	}

	private String lowerCase(String s) {
		return s.toLowerCase(Locale.getDefault());
	}

	private void saveLoginRecords() {
		SharedPreferences.Editor editor = mSharePre.edit();
		editor.putString("items", new Gson().toJson(loginRecords));
		// commit writes synchronously, so the records are on disk before the next step runs.
		editor.commit();
	}

	private void initData() {
		String gaiNumberOrder = UserSp.getInstance(this).getUserId("");
		// If there is no local data for this user id, InitData runs first; otherwise the user goes
		// straight to MenuActivity.
		if (!SQLiteDataController.hsaData(gaiNumberOrder)) {
			startActivity(new Intent(this, InitData.class));
		} else {
			startActivity(MenuActivity.class);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes other screens and calls MyApplication.exit() before default key
			// handling.
			Messager.getInstance().send("clear_activity");
			MyApplication.exit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
