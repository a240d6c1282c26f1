/*
 * Form for gmall/setPayPassword, keyed by the stored user id rather than gaiNumber; the caller
 * sets code and password.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class ModifyPayPasswordForm extends BaseForm {

	@Component
	TokenInfo tokenInfo;

	@Encrypt
	String userId;
	String code;
	@Encrypt
	String password;
	
	public ModifyPayPasswordForm(Context ct) {
		super();
		tokenInfo = new TokenInfo(ct);
		userId = UserSp.getInstance(ct).getUserId("");
	}

	@Override
	public String getAction() {
		return "gmall/setPayPassword";
	}

}
