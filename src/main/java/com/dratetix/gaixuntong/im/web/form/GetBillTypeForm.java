/*
 * Form for gmall/getBillType whose only content is the token component built from the given
 * context.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;

public class GetBillTypeForm extends BaseForm {

	@Component
	TokenInfo tokenInfo;
	public GetBillTypeForm(Context ct) {
		super();
		tokenInfo = new TokenInfo(ct);
	}

	@Override
	public String getAction() {
		return "gmall/getBillType";
	}

}
