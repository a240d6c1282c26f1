/*
 * Form for user/jsonUserLoginNew. Construction fills the token, app version code and device id,
 * and leaves userName and userPassword for the caller.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.util.DeviceInfoUtil;

public class LoginForm extends BaseForm{

	@Encrypt
	public String userName;
	@Encrypt
	public String userPassword;
	@Component
	public TokenInfo tokenInfo;
	public String version;
	public String device;
	
	public LoginForm(Context ct) {
		super();
		tokenInfo = new TokenInfo(ct);
		version = MyApplication.versionCode();
		// Reads the static DeviceInfoUtil.deviceId as it stands at construction time.
		device = DeviceInfoUtil.deviceId;
	}

	@Override
	public String getAction() {
		return "user/jsonUserLoginNew";
	}

}
