/*
 * Form for gmall/smsVerify. Construction fills the token and stored gaiNumber, type defaults to 1,
 * and the caller sets the public mobile and code fields.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class CheckVerCodeForm extends BaseForm {

	@Component
	TokenInfo token;
	
	@Encrypt
	public String gaiNumber;

	@Encrypt
	public String mobile;
	
	public String code;

	public Integer type = 1;

	public CheckVerCodeForm(Context ct) {
		super();
		token = new TokenInfo(ct);
		gaiNumber = UserSp.getInstance(ct).getKeyUserGainumber("");
	}

	@Override
	public String getAction() {
		return "gmall/smsVerify";
	}

}
