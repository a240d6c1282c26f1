/*
 * Form for gmall/setLoginPassword. Construction fills the token and stored gaiNumber, while code
 * and password remain for the caller to set.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class ModifyLoginPasswordForm extends BaseForm {

	@Component
	TokenInfo tokenInfo;

	@Encrypt
	public String gaiNumber;
	String code;
	@Encrypt
	String password;
	
	public ModifyLoginPasswordForm(Context ct) {
		super();
		tokenInfo = new TokenInfo(ct);
		gaiNumber = UserSp.getInstance(ct).getKeyUserGainumber("");
	}

	@Override
	public String getAction() {
		return "gmall/setLoginPassword";
	}

}
