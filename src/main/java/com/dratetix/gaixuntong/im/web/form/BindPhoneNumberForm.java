/*
 * Form for gmall/bind. The constructor fills the token component and the stored gaiNumber, and
 * leaves mobile and code for the caller to set.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class BindPhoneNumberForm extends BaseForm {

	@Component
	TokenInfo tokenInfo;
	@Encrypt
	String mobile;
	String code;
	@Encrypt
	String gaiNumber;
	
	public BindPhoneNumberForm(Context ct) {
		super();
		tokenInfo = new TokenInfo(ct);
		gaiNumber = UserSp.getInstance(ct).getKeyUserGainumber("");
	}

	@Override
	public String getAction() {
		return "gmall/bind";
	}

}
