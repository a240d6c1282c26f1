/*
 * Request form for the user/jsonAutoLogin action, carrying the stored user id and token that
 * UserSp supplies at construction.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class AutoLoginForm extends BaseForm{

	@Encrypt
	String  userId ;
	
	String  token;
	
	public AutoLoginForm(Context ct) {
		super();
		userId = UserSp.getInstance(ct).getUserId("");
		token = UserSp.getInstance(ct).getToken("");
	}

	@Override
	public String getAction() {
		return "user/jsonAutoLogin";
	}

}
