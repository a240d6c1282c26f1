/*
 * Parses a red-envelope detail response into public string fields and a list of per-claim entries.
 * analysis first lets BaseBean handle the object, then reads paging and status keys from the top
 * level, envelope details from the nested redEnvelope object, and claims from the packetList
 * array. Missing string keys become empty strings through optString and missing booleans become
 * false. The claim list is read back with getRedEnvolepeList.
 */
package com.dratetix.gaixuntong.im.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedRnvelopeInfoResult extends BaseBean {
    public String packetQuantity;
    public String amount;
    public String page;
    private ArrayList<GetRedEnvelopeListItem> getRedEnvelopeList;
    public String useTime;
    public boolean finish;
    public String createUserName;
    public String totle;
    public String description;
    public String quantity;
    public String mode;
    public String createUserHead;


    public RedRnvelopeInfoResult(String response) {
        super(response);
    }


    @Override
    public void analysis(JSONObject jsonobj) {
        super.analysis(jsonobj);

        packetQuantity = jsonobj.optString("packetQuantity");

        page = jsonobj.optString("page");
        useTime = jsonobj.optString("useTime");
        finish = jsonobj.optBoolean("finish");

        // redEnvelope is required: oj is dereferenced without a check, so a response lacking that
        // object fails at the next line.
        JSONObject oj = jsonobj.optJSONObject("redEnvelope");
        amount = oj.optString("amount");
        createUserName = oj.optString("createUserName");
        totle = oj.optString("totle");
        description = oj.optString("description");
        quantity = oj.optString("quantity");
        mode = oj.optString("mode");
        createUserHead = oj.optString("createUserHead");

        JSONArray list = jsonobj.optJSONArray("packetList");
        // A fresh list is built on each call, so an absent or empty packetList yields an empty
        // list rather than null or stale entries.
        getRedEnvelopeList = new ArrayList<GetRedEnvelopeListItem>();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                GetRedEnvelopeListItem item = new GetRedEnvelopeListItem();
                JSONObject o = list.optJSONObject(i);
                // consumeTime is read as a number; a missing or non-numeric value gives 0.
                item.set_consumeTime(Long
                        .valueOf(o.optLong("consumeTime")));
                item.set_amount(o.optString("amount"));
                item.set_consumeUserName(o.optString("consumeUserName"));
                item.set_consumeUserHead(o.optString("consumeUserHead"));
                // isConsume and isLucky default to false when the entry omits them.
                item.set_isConsume(o.optBoolean("isConsume"));
                item.set_isLucky(o.optBoolean("isLucky"));
                getRedEnvelopeList.add(item);
            }
        }
    }


    public ArrayList<GetRedEnvelopeListItem> getRedEnvolepeList() {
        return getRedEnvelopeList;
    }
}
