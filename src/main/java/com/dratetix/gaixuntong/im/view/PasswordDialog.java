/*
 * Shows a full-screen popup with a numeric keypad for entering a six-digit payment password,
 * showing one dot per digit typed. The first call to showPasswordDialog builds the popup, the
 * keypad and the handlers; every call then clears the entry and shows the popup centered. Key
 * presses add to the end of the shared password string and the delete key removes from its end.
 * After each change, setIM redraws the dots and, once there are six digits, passes the password to
 * the supplied PWDInputCompleteListener and dismisses the popup. A reset link requests a
 * verification code and, on a normal result, opens ModifyPassword for the payment password.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.g.seed.web.result.JsonResult;
import com.g.seed.web.service.Service;
import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.ui.ModifyPassword;
import com.dratetix.gaixuntong.im.web.form.SendVerCodeForm;
import com.dratetix.gaixuntong.im.web.resultlistener.MyResultListener;

import java.util.ArrayList;
import java.util.List;

//描述:密码输入PopupWindow页面
public class PasswordDialog {
	// 数字按键布局
	private LinearLayout passnumlayout1, passnumlayout2, passnumlayout3,
			passnumlayout4;
	// 删除按钮
	private ImageView del;
	// 存储数字 0-9 的字符串
	private List<String> list = new ArrayList<String>();
	private Context mContext;
	/**
	 * Inflated root layout, created on the first show and reused; initview looks up the dot views
	 * from it.
	 */
	private View view;
	// 通过 密码框的点的个数变化来显示 输入 密码 的长度
	private ImageView im1, im2, im3, im4, im5, im6;

	/**
	 * Six dot views in display order; index i is visible when the password has more than i digits.
	 */
	private ArrayList<ImageView> list_iv;

	// 刷新 输入密码 布局 数据
	private void setIM() {
		// Example: with password "1234", dots 0 to 3 become visible and 4 to 5 hidden; no callback
		// fires until the length is exactly 6.
		for (int i = 0; i < 6; i++) {
			if (i < password.length()) {
				list_iv.get(i).setVisibility(View.VISIBLE);
			} else {
				list_iv.get(i).setVisibility(View.INVISIBLE);
			}
		}
		// 输入中 检测如果密码长度达到6位 自动传出密码 销毁当前对话框
		if (password.length() == 6) {
			if (mPWDInputCompleteListener != null) {
				mPWDInputCompleteListener.inputpassword(password);
			}
			// Dismissing leaves password at six digits, so NumClick ignores further keys until the
			// next show resets it.
			mPopupWindow.dismiss();
		}
	}

	// 重置 输入密码 布局 数据
	private void resetIM() {
		// Only hides the dots; the password string is cleared separately in creadRondom.
		for (int i = 0; i < list_iv.size(); i++) {
			list_iv.get(i).setVisibility(View.INVISIBLE);
		}
	}

	public PasswordDialog(Context context) {
		mContext = context;
	}

	// 当前输入密码
	private String password;
	/**
	 * Created once on the first show and reused on later calls.
	 */
	private PopupWindow mPopupWindow;
	private NumClickListener mNumClickListener;

	public void showPasswordDialog(PWDInputCompleteListener mPListener) {
		// The listener is replaced on every call, so only the latest caller receives the completed
		// password.
		mPWDInputCompleteListener = mPListener;
		// 初始化 创建对话框
		if (mPopupWindow == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.edtpassworddialog_layout, null);
			// ----------------数字按钮布局
			passnumlayout1 = (LinearLayout) view
					.findViewById(R.id.passnumlayout1);
			passnumlayout2 = (LinearLayout) view
					.findViewById(R.id.passnumlayout2);
			passnumlayout3 = (LinearLayout) view
					.findViewById(R.id.passnumlayout3);
			passnumlayout4 = (LinearLayout) view
					.findViewById(R.id.passnumlayout4);
			// ------------关闭按钮
			close_btn = (ImageView) view.findViewById(R.id.dialog_close);
			// ------------重置按钮
			reset_paypassword = (TextView) view
					.findViewById(R.id.passworddialog_resetpay);
			// Full-screen and focusable, with a translucent dark background around the keypad
			// layout.
			mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			// 监听数字按钮 事件
			mNumClickListener = new NumClickListener() {
				@Override
				public void NumClick(String inputnum) {
					// 最多只能输入6位密码
					if (password.length() != 6) {
						// Keys past the sixth are ignored; password is non-null here because
						// creadRondom sets it to an empty string before the popup appears.
						password += inputnum;
						setIM();
					}
				}
			};
			// 关闭按钮 事件
			close_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});

			// 重置 支付密码
			reset_paypassword.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The code request is asynchronous and the popup stays open; ModifyPassword
					// opens only from normalResult, with modifyType set to PaymentPassword.
					Service.getInstance().asyncSubmit(
							new SendVerCodeForm(mContext),
							new MyResultListener(mContext) {
								@Override
								public void normalResult(JsonResult jsonResult) {
									// 验证码已发送 跳转修改支付密码
									Intent intent = new Intent(getContext(),
											ModifyPassword.class);
									intent.putExtra("modifyType",
											"PaymentPassword");
									mContext.startActivity(intent);
								}
							});
				}
			});
			// Must run after the row layouts are found and mNumClickListener is assigned, because
			// it adds keys to those rows and hands that listener to each key.
			initview();
		}
		// 重置 密码框
		creadRondom();
		// creadRondom runs just before this, so each show starts with no digits and no dots; it
		// relies on list_iv, which initview creates.
		mPopupWindow.update();
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	private ImageView close_btn;
	private TextView reset_paypassword;

	private void initview() {
		// 写入0-9
		for (int j = 0; j < 10; j++) {
			list.add(j + "");
		}
		// 用于定位 当前数字
		int i = 1;
		// 遍历 数字 按钮 设置数据
		for (; i < 12; i++) {
			// 垂直分隔线
			final View view = new View(mContext);
			// Loop index i runs from 1 to 11. Keys 1 to 9 fill the first three rows, three per
			// row, with a 1-pixel grey divider after the first two keys of each row. Key 10
			// becomes a blank grey cell and key 11 the 0 key.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			view.setBackgroundColor(Color.parseColor("#989898"));
			// 创建数字按钮
			PasswordNum numtext = new PasswordNum(mContext);
			// 设置布局属性
			LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					1.0f);
			// MATCH_PARENT width with weight 1 makes the keys in a row share its width equally.
			numtext.setLayoutParams(rlp);

			// 居中
			numtext.setGravity(Gravity.CENTER);
			// 大小
			numtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			// 加粗
			TextPaint tp = numtext.getPaint();
			tp.setFakeBoldText(true);
			// 初始化自定义按钮 1、设置按钮数字 2、设置按钮点击状态
			numtext.setData(i + "", mNumClickListener);
			// At this point each key is labelled with its index and wired to mNumClickListener;
			// the branches below place it and may override that.
			if (i >= 1 && i <= 3) {
				passnumlayout1.addView(numtext);
				if (i == 1 || i == 2) {
					passnumlayout1.addView(view);
				}
			}
			if (i >= 4 && i <= 6) {
				passnumlayout2.addView(numtext);
				if (i == 4 || i == 5) {
					passnumlayout2.addView(view);
				}
			}
			if (i >= 7 && i <= 9) {
				passnumlayout3.addView(numtext);
				if (i == 7 || i == 8) {
					passnumlayout3.addView(view);
				}
			}
			if (i >= 10 && i <= 12) {
				if (i == 10) {
					numtext.setBackgroundColor(Color.parseColor("#E2E9EE"));
					// An empty label and a null listener make this cell do nothing when tapped.
					numtext.setData("", null);
				} else if (i == 11) {
					numtext.setData("0", mNumClickListener);
				}
				passnumlayout4.addView(numtext);
			}

		}
		// 按钮删除
		del = new ImageView(mContext);
		del.setScaleType(ScaleType.CENTER);
		// 设置布局属性
		android.widget.LinearLayout.LayoutParams rlp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		del.setLayoutParams(rlp);
		del.setBackgroundColor(Color.parseColor("#E2E9EE"));
		del.setImageResource(R.drawable.icon_del);
		// 删除事件
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除输入密码框数字
				del_num();
			}
		});
		// Added after keys 10 and 11, so the bottom row reads blank, 0, delete.
		passnumlayout4.addView(del);
		// 点阵图标
		im1 = (ImageView) view.findViewById(R.id.imageView1);
		im2 = (ImageView) view.findViewById(R.id.imageView2);
		im3 = (ImageView) view.findViewById(R.id.imageView3);
		im4 = (ImageView) view.findViewById(R.id.imageView4);
		im5 = (ImageView) view.findViewById(R.id.imageView5);
		im6 = (ImageView) view.findViewById(R.id.imageView6);
		list_iv = new ArrayList<ImageView>();
		list_iv.add(im1);
		list_iv.add(im2);
		list_iv.add(im3);
		list_iv.add(im4);
		list_iv.add(im5);
		list_iv.add(im6);
	}

	private PWDInputCompleteListener mPWDInputCompleteListener;

	/**
	 * Receives the six-digit password once setIM sees that it is complete.
	 */
	public interface PWDInputCompleteListener {
		public void inputpassword(String password);
	}
	
	// 监听数字按钮点击 回传 该对象
	public interface NumClickListener {
		public void NumClick(String inputnum);
	}

	// 删除最后一个字符
	private void del_num() {
		// Example: "123" becomes "12" and setIM hides the third dot; with no digits the key does
		// nothing.
		if (password.length() != 0) {
			password = password.substring(0, password.length() - 1);
			setIM();
		}
	}
	// 重置密码框
	private void creadRondom() {
		// Hides every dot and empties the entry; runs on every show.
		resetIM();
		password = "";
	}
}
