/*
 * Form for gmall/bindingCheck, with the token and stored gaiNumber filled at construction; mobile
 * stays unset until the caller assigns it.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class BindingCheckForm extends BaseForm {

	@Component
	TokenInfo tokenInfo;
	@Encrypt
	String gaiNumber;
	@Encrypt
	String mobile;
	
	public BindingCheckForm(Context ct) {
		super();
		tokenInfo = new TokenInfo(ct);
		gaiNumber = UserSp.getInstance(ct).getKeyUserGainumber("");
	}

	@Override
	public String getAction() {
		return "gmall/bindingCheck";
	}

}
