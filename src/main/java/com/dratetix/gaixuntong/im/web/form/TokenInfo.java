/*
 * Token and user id pair, read from UserSp at construction, that other forms embed as an
 * @Component field.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Encrypt;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class TokenInfo {
	
	@Encrypt
	String tokenUserId;

	String token;
	
	public TokenInfo(Context ct) {
		UserSp sp = UserSp.getInstance(ct);
		token = sp.getToken("");
		tokenUserId = sp.getUserId("");
	}

}
