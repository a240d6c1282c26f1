/*
 * Form for user/getIntegralNew that carries only the token component and the stored user id, both
 * read at construction.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class MyGXForm extends BaseForm {
	
	@Component
	TokenInfo tokenInfo;
	
	@Encrypt
	String userId;

	public MyGXForm(Context ct) {
		tokenInfo = new TokenInfo(ct);
		userId =  UserSp.getInstance(ct).getUserId("");
	}

	@Override
	public String getAction() {
		return "user/getIntegralNew";
	}

}
