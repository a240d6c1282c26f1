/*
 * Parses a friend search reply into a list of FriendEntity objects. parseXml reads resultCode and
 * resultMsg, clears the friends list, then adds one entry per element of data.pageData. Unless
 * setFriends has replaced it, the same list object is refilled on each call, so a reference taken
 * from getFriends() sees the new contents. A missing data object or pageData array leaves the list
 * empty and still returns true.
 */
package com.dratetix.gaixuntong.im.network.resultdata;

import android.text.TextUtils;
import android.util.Log;

import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.network.BaseResultData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendResultData extends BaseResultData {
  

	private String msg;
	private int result_code;
	/**
	 * Created once with the object; parseXml clears and refills it in place rather than replacing
	 * it.
	 */
	private List<FriendEntity> friends = new ArrayList<FriendEntity>();
	
	
	public int getResult_code() {
		return result_code;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	@Override
	public boolean parseXml(String dateInput,int index) {
		Log.d("roamer", "dateInput" + ":" + dateInput);
		if (TextUtils.isEmpty(dateInput)) {
			return false;
		}
		JSONObject object;
		try {
			object = new JSONObject(dateInput);
			result_code=object.optInt("resultCode");
			msg=object.optString("resultMsg");
			JSONObject dataObject = object.optJSONObject("data");
			// Clearing happens before the null checks, so a reply without results empties any
			// earlier list.
			friends.clear();
			JSONArray userJsonArray = dataObject != null ? dataObject.optJSONArray("pageData") : null;
			if (userJsonArray != null && userJsonArray.length() > 0) {
				for (int i = 0; i < userJsonArray.length(); i++) {
					FriendEntity userInfo = new FriendEntity();
					  // If an element is not an object, getJSONObject throws and parseXml returns
					  // false, keeping the friends added before it.
					  userInfo.setUserId(userJsonArray.getJSONObject(i).optString("userId"));
                      userInfo.setUserName(userJsonArray.getJSONObject(i).optString("userName"));
                      userInfo.setUserNickname(userJsonArray.getJSONObject(i).optString("userNickname"));
					  userInfo.setUserDescription(userJsonArray.getJSONObject(i).optString("userDescription"));	
					  // optDouble gives NaN for a missing or non-numeric value, so the stored
					  // latitude string is then "NaN". A present value is stored as Java's double
					  // text, so 30.5 becomes "30.5".
					  userInfo.setLatitude(userJsonArray.getJSONObject(i).optDouble("latitute")+"");
					  userInfo.setLongitude(userJsonArray.getJSONObject(i).optDouble("longitude")+"");
					  userInfo.setUserHead(userJsonArray.getJSONObject(i).optString("userHead"));
					  userInfo.setUserBg(userJsonArray.getJSONObject(i).optString("userBg"));
					  userInfo.setSignName(userJsonArray.getJSONObject(i).optString("signName"));
					  userInfo.setUserBirthday(userJsonArray.getJSONObject(i).optString("userBirthday"));
					  userInfo.setCity(userJsonArray.getJSONObject(i).optString("city"));
					  userInfo.setProvince(userJsonArray.getJSONObject(i).optString("province"));		
					  // Numeric fields are turned into strings; a missing userSex becomes "0".
					  userInfo.setUserSex(userJsonArray.getJSONObject(i).optInt("userSex")+"");
					  userInfo.setUserAge(userJsonArray.getJSONObject(i).optInt("userAge")+"");
					  userInfo.setUserQq(userJsonArray.getJSONObject(i).optString("userQq"));
					  userInfo.setUserPhone(userJsonArray.getJSONObject(i).optString("userPhone"));					
					  userInfo.setUserState(userJsonArray.getJSONObject(i).optInt("userState")+"");
					  friends.add(userInfo);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	 public List<FriendEntity> getFriends() {
		return friends;
	}

	public void setFriends(List<FriendEntity> users) {
		this.friends = users;
	}
	
	
}
