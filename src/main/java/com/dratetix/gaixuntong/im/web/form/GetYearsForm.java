/*
 * Form for redEnvelope/personal/getYears that carries the token component and a caller-given int
 * range.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;

public class GetYearsForm extends BaseForm {
	
	@Component
	TokenInfo tokenInfo;
	
	int range;

	public GetYearsForm(Context ct, int range) {
		tokenInfo = new TokenInfo(ct);
		this.range = range;
	}

	@Override
	public String getAction() {
		return "redEnvelope/personal/getYears";
	}
}
