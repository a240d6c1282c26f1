/*
 * Parses a JSON reply string and reads the required result and tag fields. Only when result is "1"
 * does it pass the optional data object, or null if absent, to analysis, which subclasses
 * override. A JSONException prints a trace and leaves the later fields unset.
 */
package com.dratetix.gaixuntong.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBean {
    public String result;
    public String tag;
    public JSONObject jsoj;
    public BaseBean(String str)
    {
        try {
            jsoj = new JSONObject(str);
            result = jsoj.getString("result");
            tag  = jsoj.getString("tag");
            if(result.equals("1"))
            {

                analysis(jsoj.optJSONObject("data"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void analysis(JSONObject data)
    {

    }
}
