/*
 * Form for gmall/sendSms. The one-argument constructor fills the stored gaiNumber and sets type to
 * 1, while the two-argument one sets only the token and type and leaves gaiNumber null.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class SendVerCodeForm extends BaseForm{

	@Encrypt
	public String gaiNumber;
	@Encrypt
	public String mobile;

	public Integer type;

	@Component
	TokenInfo tokenInfo;

	public SendVerCodeForm(Context ct) {
		super();
		this.tokenInfo = new TokenInfo(ct);
		gaiNumber = UserSp.getInstance(ct).getKeyUserGainumber("");
		type = 1;
	}

	public SendVerCodeForm(Context ct, Integer type) {
		super();
		this.tokenInfo = new TokenInfo(ct);
		this.type = type;
	}

	@Override
	public String getAction() {
		return "gmall/sendSms";
	}

}
