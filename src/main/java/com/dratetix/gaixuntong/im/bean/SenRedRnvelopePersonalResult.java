/*
 * Parses the reply to sending a personal red envelope: after BaseBean handles the object, analysis
 * copies amount, createTime, redEnvelopeId, toUserId, description, quantity and totle from
 * top-level keys as strings, with optString giving empty strings for missing keys.
 */
package com.dratetix.gaixuntong.im.bean;

import org.json.JSONObject;

public class SenRedRnvelopePersonalResult extends BaseBean {
    public String amount;
    public String createTime;

    public String description;
    public String quantity;
    public String totle;

    public String toUserId;

    public String redEnvelopeId;

    public SenRedRnvelopePersonalResult(String response) {
        super(response);
        if (!result.equals("1")) {
        }

    }


    @Override
    public void analysis(JSONObject jsonobj) {
        super.analysis(jsonobj);

        amount = jsonobj.optString("amount");
        createTime = jsonobj.optString("createTime");

        redEnvelopeId = jsonobj.optString("redEnvelopeId");

        toUserId = jsonobj.optString("toUserId");
        description = jsonobj.optString("description");
        quantity = jsonobj.optString("quantity");
        totle = jsonobj.optString("totle");
    }

}
