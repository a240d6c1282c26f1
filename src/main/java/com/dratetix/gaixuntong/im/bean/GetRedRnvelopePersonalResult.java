/*
 * Parses a red envelope reply. BaseBean's constructor calls analysis here only when result is "1",
 * so any other result leaves every field null.
 */
package com.dratetix.gaixuntong.im.bean;

import org.json.JSONObject;

public class GetRedRnvelopePersonalResult extends BaseBean {


	public String amount;
	public String createUserName;
	public String description;
	public String redEnvelopeId;
	public String status;
	public String createUserHead;
	public GetRedRnvelopePersonalResult(String str) {
		super(str);
	}



	@Override
	public void analysis(JSONObject data) {
		super.analysis(data);
		// status is read from the top-level object, not from data, and optString gives "" when it
		// is absent.
		status = jsoj.optString("status");
		if(data!=null)
		{
			amount = data.optString("amount");

			createUserName = data.optString("createUserName");

			redEnvelopeId = data.optString("redEnvelopeId");
			description = data.optString("description");

			createUserHead = data.optString("createUserHead");
		}
	}

	public  void setredEnvelopeId(String redEnvelopeId)
	{
		this.redEnvelopeId = redEnvelopeId;
	}



}
