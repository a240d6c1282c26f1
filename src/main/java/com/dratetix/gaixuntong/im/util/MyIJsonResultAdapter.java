/*
 * Turns a raw server JSON reply into the framework's JsonResult: "result" becomes the code, "tag"
 * the description and "data" the parsed payload. A status other than "1" is appended to the code.
 * For the registration and login URLs the payload is replaced by an object holding "user" and
 * "token", and for the integral URL by the "entity" object. Any parse failure is rethrown as
 * DataException carrying the raw text.
 */
package com.dratetix.gaixuntong.im.util;

import com.g.seed.web.exception.DataException;
import com.g.seed.web.result.JsonResult;
import com.g.seed.web.resultprocessor.JsonResultProcessor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class MyIJsonResultAdapter implements JsonResultProcessor.IJsonResultAdapter {

	@Override
	public synchronized JsonResult execute(String url, String resultStr) {
		try {
			JSONObject jo = new JSONObject(resultStr);
			JsonResult result = new JsonResult(null, null);
			Gson gson = result.gson();

			result.setResultCode(jo.getString("result"));
			result.setResultDesc(jo.getString("tag"));
			if (jo.has("data")) {
				result.setData(gson.fromJson(jo.getString("data"), JsonElement.class));
			}
			if (jo.has("status")) {
				String status = jo.getString("status");
				if (!status.equals("1")) {
					// For example, result "0" with status "2" gives code "02"; status "1" leaves
					// the code unchanged.
					result.setResultCode(result.getResultCode() + status);
				}
			}

			// This replaces any "data" set above, even with an empty object when neither entity
			// nor token is usable.
			if (url.endsWith("user/jsonRegUserNew") || url.endsWith("user/jsonUserLoginNew")) {
				JsonObject gjo = new JsonObject();
				if (jo.has("entity") && jo.getString("entity") != null
						&& (!jo.getString("entity").equals("null"))) {
					gjo.add(
							"user",
							new JsonParser().parse(jo.getString("entity")).getAsJsonObject());
				}
				if (jo.has("token") && jo.getString("token") != null
						&& !jo.getString("token").equals("null")) {
					gjo.addProperty("token", jo.getString("token"));
				}
				result.setData(gjo);

			}
			if (url.endsWith("user/getIntegralNew")) {
				if (jo.has("entity") && jo.getString("entity") != null
						&& (!jo.getString("entity").equals("null"))) {
					result.setData(new JsonParser().parse(jo.getString("entity")).getAsJsonObject());
				}
			}
			return result;
		} catch (Exception e) {
			throw new DataException(e, resultStr);
		}
	}

}
