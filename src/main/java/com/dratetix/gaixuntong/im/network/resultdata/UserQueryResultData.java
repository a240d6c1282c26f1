/*
 * Turns JSON response text from the server into beans and keeps them on this object for callers to
 * read through getters. parseXml takes the text and an integer index and hands it to one parser.
 * Each parser that parseXml reaches first copies the top-level "result" and "tag" into the shared
 * fields. It then either fills one payload field or builds a nested instance through a payload
 * constructor and stores it as userResultData. A few public methods, such as getFriendList_conver,
 * getqunzubean and getfinduserBean, parse a given string and return the bean directly. Nothing is
 * cleared between parses, so a payload field keeps its earlier value whenever a later parse does
 * not set it.
 */
package com.dratetix.gaixuntong.im.network.resultdata;

import android.content.Context;
import android.text.TextUtils;

import com.dratetix.gaixuntong.im.MyApplication;
import com.dratetix.gaixuntong.im.bean.ApkInfoBean;
import com.dratetix.gaixuntong.im.bean.ContactsBean;
import com.dratetix.gaixuntong.im.bean.FindGroup;
import com.dratetix.gaixuntong.im.bean.FindUserBean;
import com.dratetix.gaixuntong.im.bean.FriendEntity;
import com.dratetix.gaixuntong.im.bean.GroupUserInfo;
import com.dratetix.gaixuntong.im.bean.IntegralEntity;
import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.bean.NoticeEntity;
import com.dratetix.gaixuntong.im.bean.PageBean;
import com.dratetix.gaixuntong.im.bean.QunzuBean;
import com.dratetix.gaixuntong.im.bean.RecenFriend;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.network.BaseResultData;
import com.dratetix.gaixuntong.im.sp.UserSp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserQueryResultData extends BaseResultData {
	
	/**
	 * Nested instance built by several parsers (login, register, page, group, friend and
	 * user-info). It carries that response's result and tag plus one payload, and callers read it
	 * after parseXml returns.
	 */
	private UserQueryResultData userResultData;
	
	private UserEntity userEntity;
	
	/**
	 * Top-level "result" text of the most recent parse. Most parsers treat "1" as the server's
	 * success, and IsFriendData also accepts "0".
	 */
	private String result;
	private String tag;
	/**
	 * Top-level "token" of a login response. loginData sets it even when result is not "1";
	 * AutologinData leaves it untouched.
	 */
	private String token;
	private PageBean pageBean;
	/**
	 * Set by the group create and find parsers, and overwritten with each entry while
	 * getMucRoomPage loops, so after a room page it holds the last group.
	 */
	private FindGroup findGroup;
	private List<FindGroup> findGroups;
	private ArrayList<FriendEntity>  friendEntities;
	 private IntegralEntity mIntegralEntity;
	/**
	 * Six version fields from the "entity" object of an update response, read back through
	 * getVersion.
	 */
	private Map<String, String> map;
	private List<NoticeEntity> mNoticeEntities;
	/**
	 * Filled by getMobileContacts only when the response has a non-empty "data" array.
	 */
	private List<ContactsBean> mobileContacts;
	private ApkInfoBean apkInfoBean;

	public UserQueryResultData() {

	}

	/**
	 * Used for page results. With a null page it is also used for join, delete and friend-check
	 * results, which carry only result and tag.
	 */
	public UserQueryResultData(String result, PageBean pageEntity, String tag) {
		super();
		this.result = result;
		this.pageBean = pageEntity;
		this.tag = tag;
	}
	
	/**
	 * Payload constructor for user results; userEntity is null when the response's result was not
	 * "1" or had no user object.
	 */
	public UserQueryResultData(String result, String tag, UserEntity userEntity) {
		super();
		this.result = result;
		this.tag = tag;
		this.userEntity = userEntity;
	}
	public UserQueryResultData(String result, String tag, FindGroup findGroup) {
		super();
		this.result = result;
		this.tag = tag;
		this.findGroup = findGroup;
	}
	public UserQueryResultData(String result, String tag, ArrayList<FriendEntity> friendEntities) {
		super();
		this.result = result;
		this.tag = tag;
		this.friendEntities = friendEntities;
	}
	public UserQueryResultData getUserResultData() {
		return userResultData;
	}
	
	public void setUserResultData(UserQueryResultData userResultData) {
		this.userResultData = userResultData;
	}
	
	public UserEntity getUserEntity() {
		return userEntity;
	}
	public void setUserEntity(UserEntity userEntity) {
		this.userEntity = userEntity;
	}
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String mtoken) {
		this.token = mtoken;
	}
	/**
	 * Returns the map filled by update(), which stays null until an update response with an
	 * "entity" object has been parsed.
	 */
	public Map<String, String> getVersion() {
		return map;
	}
	public List<FindGroup> getFindGroups() {
		return findGroups;
	}
	public void setFindGroups(List<FindGroup> findGroups) {
		this.findGroups = findGroups;
	}
	public PageBean getPageBean() {
		return pageBean;
	}
	public void setPageBean(PageBean pageBean) {
		this.pageBean = pageBean;
	}
	
	public FindGroup getFindGroup() {
		return findGroup;
	}
	public void setFindGroup(FindGroup mFindGroup) {
		this.findGroup = mFindGroup;
	}
	public ArrayList<FriendEntity> getFriendEntities() {
		return friendEntities;
	}
	public void setFriendEntities(ArrayList<FriendEntity> friendEntities) {
		this.friendEntities = friendEntities;
	}
	   public IntegralEntity getIntegralEntity() {
	        return mIntegralEntity;
	    }

	    public void setIntegralEntity(IntegralEntity integralEntity) {
	        this.mIntegralEntity = integralEntity;
	    }

	public List<NoticeEntity> getmNoticeEntities() {
		return mNoticeEntities;
	}

	public void setmNoticeEntities(List<NoticeEntity> mNoticeEntities) {
		this.mNoticeEntities = mNoticeEntities;
	}

	/**
	 * Picks the parser by index, and several indexes share one: 0 and 1002 both go to loginData,
	 * 1005 and 1024 to addFriendData, 1030 and 1031 to getUserInfo. An index with no case, or null
	 * or empty input, returns false without touching any field. Index 1004 is handled by
	 * parseCommonJson instead. For most parsers the boolean says parsing ran through, not that the
	 * server reported success, so callers still check getResult().
	 */
	@Override
	public boolean parseXml(String dataInput, int index) {
		boolean success = false;
		
		
		System.out.println("index : " + index);
		if (!TextUtils.isEmpty(dataInput)) {
			switch (index) {
			case 0:
				success = loginData(dataInput);
				break;
			case 1:
				success = AutologinData(dataInput);
				break;
			case 1001:
				success = pageData(dataInput);
				break;
			case 1002:
				success = loginData(dataInput);
				break;
			case 1003:
				success = registerData(dataInput);
				break;
			case 1005:
				success = addFriendData(dataInput);
				break;
				
			case 1006:
				success = updateUserInfo(dataInput);
				break;
			case 1007:
				success = DelFriendData(dataInput);
				break;
			case 1008:
				success = IsFriendData(dataInput);
				break;
			case 1009:
				success = requestList(dataInput);
				break;
			case 1020:
				success = getMucRoomPage(dataInput);
				break;
			case 1021:
				success = ReateGrouData(dataInput);
				break;
			case 1022:
				success = FindGrouData(dataInput);
				break;
			case 1023:
				success = JionGrouData(dataInput);
				break;
			case 1024:
				success = addFriendData(dataInput);
				break;
			case 1025:
				success = mucGroupMembers(dataInput);
				break;
			case 1026:
				success = removeGroupMember(dataInput);
				break;
			case 1028:
				success = update(dataInput);
				break;
			case 1029:
				success = markStarFriend(dataInput);
				break;
			case 1030:
				success = getUserInfo(dataInput);
				break;
			case 1031:
				success = getUserInfo(dataInput);
				break;
			case 1032:
				success = modifyRemarks(dataInput);
				break;
			case 1033:
				success = getMobileContacts(dataInput);
				break;
			case 1034:
				success = updateApp(dataInput);
				break;
			}
		}
		return success;
	}
	/**
	 * Success is decided from result and tag before "entity" is read. A response with both but no
	 * entity object still returns true; getJSONObject throws, the catch swallows it and map is
	 * left as it was. Example: {"result":"1","tag":"x"} gives true and an unchanged map.
	 */
	private boolean update(String dataInput) {
		boolean success= false;
		try {
			JSONObject jsonObject = new JSONObject(dataInput);
			result = jsonObject.optString("result", "");
			tag = jsonObject.optString("tag", "");
			if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(tag)) {
				success = true;
			} else {
				success = false;
			}
			JSONObject jsonObject2=jsonObject.getJSONObject( "entity" );
			// A fresh map is made only after the entity object is found, and each key falls back
			// to "" when absent, so once set the map always has all six keys.
			map=new HashMap< String, String >();
			map.put("isForce", jsonObject2.optString("isForce", ""));
			map.put("content", jsonObject2.optString("content", ""));
			map.put("id", jsonObject2.optString("id", ""));
			map.put("createTime", jsonObject2.optString("createTime", ""));
			map.put("version", jsonObject2.optString("version", ""));
			map.put("address", jsonObject2.optString("address", ""));

			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return success;
	}

	
	
	

	/**
	 * Records only result and tag, and returns true for any parsable JSON whatever the result
	 * value.
	 */
	public boolean markStarFriend(String content)

	{
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	/**
	 * The user sits under data.userInfo. A missing "data" gives a NullPointerException and a
	 * missing "userInfo" a JSONException; both are caught here, so the method returns false. When
	 * result is not "1", a nested result with a null user is still stored and the method returns
	 * true.
	 */
	public boolean getUserInfo(String content)

	{
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			JSONObject jsonObject2 = jsonObject.optJSONObject("data").getJSONObject("userInfo");
			UserEntity userEntity = null;
			if (result.equals("1") && jsonObject2 != null) {
				userEntity = new UserEntity();
				userEntity.setId(jsonObject2.optInt("id"));
				userEntity.setUserId(jsonObject2.optString("userId"));
				userEntity.setUserName(jsonObject2.optString("userName"));
				userEntity.setUserNickname(jsonObject2.optString("userNickname"));
				userEntity.setUserHead(jsonObject2.optString("userHead"));
				userEntity.setUserDescription(jsonObject2.optString("userDescription"));
				// Numeric fields come through optInt, so a missing or non-numeric userAge or
				// userSex is stored as "0".
				userEntity.setUserAge(jsonObject2.optInt("userAge") + "");
				userEntity.setUserSex(jsonObject2.optInt("userSex") + "");
				userEntity.setUserBg(jsonObject2.optString("userBg"));
				userEntity.setUserPhone(jsonObject2.optString("userPhone"));
				userEntity.setSignName(jsonObject2.optString("signName", ""));
				userEntity.setCity(jsonObject2.optString("city", ""));
				// isNull is true for both a missing key and a JSON null, and either case stores ""
				// for the province.
				userEntity.setProvince(jsonObject2.isNull("province") ? "" : jsonObject2.optString("province", ""));
				userEntity.setAddr(jsonObject2.optString("addr", ""));
				userEntity.setGaiNumber(jsonObject2.optString("gaiNumber"));
				userEntity.setRemarks(jsonObject2.optString("nick"));
				userEntity.setIsFriend(jsonObject2.optBoolean("isFriend"));
				
				//职业
				userEntity.setJob(jsonObject2.optString("job", ""));
				//公司
				userEntity.setCompany(jsonObject2.optString("company", ""));
				//学校
				userEntity.setSchool(jsonObject2.optString("school", ""));
				//邮箱
				userEntity.setEmail(jsonObject2.optString("email", ""));
				//星座
				userEntity.setConstellation(jsonObject2.optString("constellation", ""));
				//出生日期
				userEntity.setUserBirthday(jsonObject2.optString("userBirthday", ""));
				//个性签名
				userEntity.setSpecialSign(jsonObject2.optString("specialSign", ""));

				// The starFriend flag becomes 1 or 0; a missing key reads as false and gives 0.
				if (jsonObject2.optBoolean("starFriend")) {
					userEntity.setStarFriend(1);
				} else {
					userEntity.setStarFriend(0);
				}
			}
			setUserResultData(new UserQueryResultData(result, tag, userEntity));
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Like markStarFriend, keeps only result and tag and succeeds for any parsable JSON.
	 */
	private boolean modifyRemarks(String content) {
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * The new list replaces mobileContacts only when result is "1" and "data" is a non-empty
	 * array. Otherwise the earlier list stays and the method still returns true. Non-JSON input
	 * returns false.
	 */
	private boolean getMobileContacts(String content) {
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			JSONArray data = jsonObject.optJSONArray("data");
			if (result.equals("1") && data != null) {
				if(data.length()>0){
					mobileContacts = new ArrayList<>();
					for(int i = 0; i < data.length(); i++){
						JSONObject object = data.optJSONObject(i);
						ContactsBean bean = new ContactsBean();
						bean.setUserId(object.optString("userId"));
						// contactUserName fills both the name and the nickname of the contact.
						String userName = object.optString("contactUserName");
						bean.setUserName(userName);
						bean.setUserPhone(object.optString("mobile"));
						bean.setGwNumber(object.optString("gaiNumber"));
						bean.setUserHead(object.optString("userHead"));
						bean.setUserNickName(userName);
						// isReg and isFriend give status "1" for a registered friend, "2" for a
						// registered non-friend, and "0" for any unregistered contact whatever
						// isFriend says. Example: isReg true and isFriend false give "2".
						boolean isStranger = object.optBoolean("isReg");
						bean.setIsReg(isStranger);
						boolean isFriend = object.optBoolean("isFriend");
						bean.setIsFriend(isFriend);
						if(isStranger){
							if(isFriend){
								bean.setStatus("1");
							}else{
								bean.setStatus("2");
							}
						}else{
							bean.setStatus("0");
						}
						mobileContacts.add(bean);
					}
					setMobileContacts(mobileContacts);
				}
			} 
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Reads data.response. If "data" exists but has no "response", getJSONObject throws and the
	 * method returns false. All four bean keys are read with getString, so one missing key also
	 * returns false and stores no bean. is_auto_download fills forceUpdate, and mobile_log fills
	 * showText.
	 */
	private boolean updateApp(String content) {
		System.out.println("updateApk : " + content);
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			// A missing data object leaves data null, so no bean is stored.
			JSONObject dataObject = jsonObject.optJSONObject("data");
			JSONObject data = dataObject == null ? null : dataObject.getJSONObject("response");
			if(result.equals("1") && data != null){
				ApkInfoBean bean = new ApkInfoBean();
				bean.setVersion(data.getString("version"));
				bean.setUrl(data.getString("url"));
				bean.setForceUpdate(data.getString("is_auto_download"));
				bean.setShowText(data.getString("mobile_log"));
				setApkInfoBean(bean);
			}
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Builds a MucRoom from data.groupInfo and member entries from the top-level "groupUsers"
	 * array; each member entry needs userId, userNickname and userHead.
	 */
	private boolean getGroupInfo(String content) {
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			JSONObject data = jsonObject.optJSONObject("data").getJSONObject("groupInfo");
			JSONArray groupUsers = jsonObject.optJSONArray("groupUsers");
			MucRoom mucRoom = new MucRoom() ;
			 ArrayList<GroupUserInfo> groupUserInfos = new  ArrayList<>() ;
			 
			if (result.equals("1") && data != null) {
				mucRoom.setRoomID(data.optInt("id"));
				mucRoom.setRoomHeadUrl(data.getString("groupHead"));
				mucRoom.setRoomName(data.getString("groupName"));
				mucRoom.setRoomDesc(data.getString("description"));
				mucRoom.setRoomJID(data.getString("adminUserId"));
			}
			if(result.equals("1") && groupUsers != null){
				if (groupUsers.length() > 0) {
					 int length = groupUsers.length();
					 for (int i =0; i<length;i++) {
						 JSONObject groupuUser  = groupUsers.optJSONObject(i);
						 GroupUserInfo groupUserInfo = new GroupUserInfo();
						 groupUserInfo.setUserId(groupuUser.getString("userId"));
						 groupUserInfo.setUserNickname(groupuUser.getString("userNickname")) ;
						 groupUserInfo.setUserHead(groupuUser.getString("userHead")) ;
						 groupUserInfos.add(groupUserInfo) ; 
					}
					
				}
			}
		} catch (Exception e) {
			// parse errors are ignored here
		}

		return success;
	}
	
	/**
	 * Success needs both result and tag to be non-empty, so {"result":"1"} with no tag returns
	 * false.
	 */
	private boolean removeGroupMember(String dataInput){
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(dataInput);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag", "");
				if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(tag)) {
					success = true;
				} else {
					success = false;
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	/**
	 * Returns true only when "list" is a non-empty array, and then stores the members as the
	 * nested result's friendEntities. An empty or missing list returns false even for valid JSON.
	 * Because the catch takes any Exception, a null array element also ends in false.
	 */
	private boolean mucGroupMembers(String dataInput){
		boolean success= false;
		try {
			JSONObject jsonObject = new JSONObject(dataInput);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag", "");
			JSONArray arrayList=jsonObject.optJSONArray("list");
			if (arrayList != null && arrayList.length() > 0) {
				ArrayList<FriendEntity> friendEntities=new ArrayList<>();
				for (int i = 0; i < arrayList.length(); i++) { 
					FriendEntity entity=new FriendEntity();
					JSONObject object = arrayList.optJSONObject(i);
					entity.setConstellation(object.optString("constellation", ""));
					entity.setSignName(object.optString("signName", ""));
					entity.setRegisterDate(object.optString("registerDate", ""));
					entity.setAddr(object.optString("addr", ""));
					entity.setUserNickname(object.optString("userNickname", ""));
					entity.setGaiNumber(object.optString("gaiNumber", ""));
					entity.setUserBirthday(object.optString("userBirthday", ""));
					// userState defaults to -1, so a missing value is stored as "-1".
					entity.setUserState(object.optInt("userState",  -1) + "");
					entity.setSchool(object.optString("school", ""));
					entity.setUserBg(object.optString("userBg", ""));
					entity.setCompany(object.optString("company", ""));
					entity.setEmail(object.optString("email", ""));
					entity.setUserId(object.optString("userId", ""));
					entity.setUserName(object.optString("userName", ""));
					entity.setUserDescription(object.optString("userDescription", ""));
					entity.setSpecialSign(object.optString("specialSign", ""));
					entity.setUserHead(object.optString("userHead", ""));
					entity.setMobile(object.optString("mobile", ""));	
					friendEntities.add(entity);
				}
				setUserResultData(new UserQueryResultData(result, tag,friendEntities));
				return true;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	/**
	 * Keeps result and tag only, and returns true for any parsable JSON.
	 */
	private boolean updateUserInfo(String dataInput){
		boolean success= false;
		try {
			JSONObject jsonObject = new JSONObject(dataInput);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return success;
	}
	
	
	/**
	 * Replaces findGroups with a new list only for a non-empty "list"; otherwise it returns false
	 * and keeps the old list. Only JSONException is caught, so the NullPointerException from a
	 * null array element reaches the caller.
	 */
	private boolean getMucRoomPage(String dataInput){
		System.out.println("dataInput : " + dataInput);
		boolean success= false;
		try {
			JSONObject jsonObject = new JSONObject(dataInput);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			JSONArray arrayList=jsonObject.optJSONArray("list");
			if (arrayList != null && arrayList.length() > 0) {
				findGroups=new ArrayList<>();
				for (int i = 0; i < arrayList.length(); i++) { 
					findGroup=new FindGroup();
					JSONObject object = arrayList.optJSONObject(i);
					// gwGroupName supplies the group name, and roomName the room JID.
					findGroup.setID(object.optInt("id"));
					//群名称
					findGroup.setGroupName(object.optString("gwGroupName", ""));
					//描述
					findGroup.setdescription(object.optString("description", ""));
					//群主
					findGroup.setadminUserId(object.optString("adminUserId", ""));
					//群名称
					findGroup.setRoomJid(object.optString("roomName", ""));
					
					findGroup.setGroupHeader(object.optString("groupHead", ""));
					
					findGroups.add(findGroup);
				
				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	
	/*************************Common******************/

	public Map<String, String > parseCommonJson(String dataJson, int index) {
		// Only index 1004 is handled; any other index, or empty input, returns null.
		Map<String, String > commonEntity = null;
		if (!TextUtils.isEmpty(dataJson)) {
			switch (index) {
			case 1004:
				commonEntity = getCommonEntity(dataJson);
				break;
			}
		}

		return commonEntity;
	}
	
	
	/**
	 * Writes result and tag both into this instance and into a new map under the keys "result" and
	 * "tag", each "" when absent. The map exists before parsing starts, so invalid JSON returns an
	 * empty map rather than null.
	 */
	private Map<String, String > getCommonEntity(String dataJson) {
		
		Map<String, String > map=new HashMap<String, String>();
	
		try {
			JSONObject jsonObject = new JSONObject(dataJson);
			result = jsonObject.optString("result");
			
			
			map.put("result", jsonObject.optString("result", ""));
			
			tag = jsonObject.optString("tag", "");
			
			map.put("tag", jsonObject.optString("tag", ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;

	}
	
	
	/**
	 * Same rule as removeGroupMember: true only when both result and tag are non-empty.
	 */
	private boolean addFriendData(String dataInput){
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(dataInput);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag", "");
				if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(tag)) {
					success = true;
				} else {
					success = false;
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Every field is read with getString or getJSONObject. Each entry therefore needs time, jid, a
	 * "userInfo" object and a "msg" object with all the listed keys. One missing key anywhere
	 * returns null for the whole list, while an empty "list" array gives an empty list. Leaves
	 * result and tag untouched.
	 */
	public ArrayList<RecenFriend> getRecenFriendList_conver(String json)
	{
		JSONArray recenfriendArray = null;
		try {
			JSONObject object = new JSONObject(json);
			recenfriendArray=	 object.getJSONArray("list");

			ArrayList<RecenFriend> recenfriendList = new ArrayList<RecenFriend>();
			for (int i = 0; i < recenfriendArray.length(); i++) {
				RecenFriend recenfriend = new RecenFriend();
				JSONObject listitem = recenfriendArray.getJSONObject(i);
				recenfriend.setTime(listitem.getString("time"));
				recenfriend.setJid(listitem.getString("jid"));
				 
				JSONObject userInfo = listitem.getJSONObject("userInfo");

				recenfriend.setConstellation(userInfo
						.getString("constellation"));
				recenfriend.setSignName(userInfo.getString("signName"));
				recenfriend.setRegisterDate(userInfo.getString("registerDate"));

				recenfriend.setAddr(userInfo.getString("addr"));
				recenfriend.setUserNickname(userInfo.getString("userNickname"));
				recenfriend.setGaiNumber(userInfo.getString("gaiNumber"));

				recenfriend
						.setUserBirthday(userInfo.getString("userBirthday"));
				recenfriend.setUserState(userInfo.getString("userState"));
				recenfriend.setSchool(userInfo.getString("school"));
				recenfriend.setUserBg(userInfo.getString("userBg"));

				recenfriend.setEmail(userInfo.getString("email"));
				recenfriend.setCompany(userInfo.getString("company"));
				recenfriend.setUserId(userInfo.getString("userId"));
				recenfriend.setUserName(userInfo.getString("userName"));

				recenfriend.setUserDescription(userInfo
						.getString("userDescription"));
				recenfriend.setSpecialSign(userInfo.getString("specialSign"));
				recenfriend.setUserHead(userInfo.getString("userHead"));
				recenfriend.setMobile(userInfo.getString("mobile"));
				JSONObject msg = listitem.getJSONObject("msg");
				recenfriend.setContent(msg.getString("content"));
				recenfriend.setHead(msg.getString("head"));
				recenfriend.setFromUserName(msg.getString("fromUserName"));
				recenfriend.setType(msg.getString("type"));
				recenfriend.setTimeSend(msg.getString("timeSend"));
				recenfriendList.add(recenfriend);
			}
			return recenfriendList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Empty or null input returns null. Otherwise all seven top-level keys and the "list" array
	 * must be present, and each group entry needs groupName, description and adminUserId, or the
	 * method returns null.
	 */
	public QunzuBean getqunzubean(String json)
	{
		JSONObject object=null;
		QunzuBean qunzubean = null;
		
		if(TextUtils.isEmpty(json)) 
			return null;
		else{
		try {
			
			object = new JSONObject(json);

			qunzubean = new QunzuBean();

			ArrayList<QunzuBean.QunzuList> qunzulist = new ArrayList<QunzuBean.QunzuList>();

			qunzubean.setResult(object.getString("result"));
			qunzubean.setMyPage(object.getString("myPage"));
			qunzubean.setOther(object.getString("other"));
			qunzubean.setPage(object.getString("page"));
			qunzubean.setTag(object.getString("tag"));
			qunzubean.setEntity(object.getString("entity"));
			qunzubean.setMap(object.getString("map"));
			JSONArray listqunzu = object.getJSONArray("list");
			for (int i = 0; i < listqunzu.length(); i++) {
				JSONObject jbt = listqunzu.getJSONObject(i);
				QunzuBean.QunzuList ql = new QunzuBean.QunzuList();
				ql.setGroupName(jbt.getString("groupName"));
				ql.setDescription(jbt.getString("description"));
				ql.setAdminUserId(jbt.getString("adminUserId"));
				qunzulist.add(ql);
			}
			qunzubean.setList(qunzulist);
			return qunzubean;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	}
	/**
	 * Stores a new LinkedList of notices and returns true only when "list" is a non-empty array.
	 * An empty or missing list returns false and leaves mNoticeEntities as before.
	 */
	private boolean requestList(String dataInput){
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(dataInput);
			if (jsonObject != null) {
				result = jsonObject.optString("result");
				tag = jsonObject.optString("tag", "");
				JSONArray arrayList=jsonObject.optJSONArray("list");
				if (arrayList != null && arrayList.length() > 0) {
					List<NoticeEntity> noticeEntities = new LinkedList<>();
					for (int i = 0; i < arrayList.length(); i++) { 
						JSONObject object = arrayList.optJSONObject(i);
						NoticeEntity noticeEntity = parseNoticeEntity(object);
						noticeEntities.add(noticeEntity);
						
					}
					setmNoticeEntities(noticeEntities);
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 return success;
	}
	
	/**
	 * Compares the notice's sender id with the user id saved in UserSp for the app instance;
	 * isToMe does the same for the receiver id. A null id on the notice throws
	 * NullPointerException.
	 */
	private boolean isFromMe(NoticeEntity entity) {
		return entity.getFromUserId().equals(
				UserSp.getInstance(MyApplication.getInstance()).getUserId(""));
	}

	private boolean isToMe(NoticeEntity entity) {
		return entity.getToUserId().equals(
				UserSp.getInstance(MyApplication.getInstance()).getUserId(""));
	}
	/**
	 * Reads every key with an opt call, so a missing key gives 0 for numbers and "" for strings
	 * and never throws; a null object does throw. The room id comes from the key "gropAdmin", and
	 * groupHead goes to setGroupHerd.
	 */
	public NoticeEntity parseNoticeEntity(JSONObject object){
		NoticeEntity noticeEntity = new NoticeEntity();
		noticeEntity.setId(object.optInt("id"));
		noticeEntity.setGroupId(object.optInt("groupId"));
		noticeEntity.setFromUserSex(object.optInt("fromUserSex"));
		noticeEntity.setToGaiNumber(object.optString("toGaiNumber"));
		noticeEntity.setGroupName(object.optString("groupName"));
		
		noticeEntity.setRoomName(object.optString("roomName"));
		
		noticeEntity.setRoomID(object.optString("gropAdmin"));
		noticeEntity.setFromGaiNumber(object.optString("fromGaiNumber"));
		noticeEntity.setStatus(object.optInt("status"));
		noticeEntity.setRemark(object.optString("remark"));
		noticeEntity.setFromUserNickName(object.optString("fromUserNickname"));
		noticeEntity.setFromUserId(object.optString("fromUserId"));
		noticeEntity.setType(object.optInt("type"));
		noticeEntity.setToUserHead(object.optString("toUserHead"));
		noticeEntity.setTime(object.optString("time"));
		noticeEntity.setFromSpecialSign(object.optString("fromSpecialSign"));
		noticeEntity.setToUserSex(object.optInt("toUserSex"));
		noticeEntity.setToUserName(object.optString("toUserName"));
		noticeEntity.setToUserId(object.optString("toUserId"));
		noticeEntity.setToSpecialSign(object.optString("toSpecialSign"));
		noticeEntity.setFromUserHead(object.optString("fromUserHead"));
		noticeEntity.setFromUserName(object.optString("fromUserName"));
		noticeEntity.setToUserNickName(object.optString("toUserNickname"));
		noticeEntity.setGroupHerd(object.optString("groupHead", ""));
		
		return noticeEntity;
	}
	
	
	
	
	
	/**
	 * Empty or null json returns null; any other input returns a non-null list and updates result
	 * and tag. The list is created before the try and returned after the catch, so a missing key
	 * in one entry stops the loop and returns the entries already added. Example: three entries
	 * where the second lacks "school" return a list holding only the first.
	 */
	public ArrayList<FriendEntity> getFriendList_conver(Context context,String json){
		ArrayList<FriendEntity> friendList=null;
		JSONArray jsonArray=null;
		JSONObject jsonObject = null;
		JSONObject js = null;
		if(TextUtils.isEmpty(json))
			return null;
		else{	
		friendList=new ArrayList<FriendEntity>();
		try {
				jsonObject = new JSONObject(json);
				result = jsonObject.optString("result", "");
				tag = jsonObject.optString("tag", "");
				jsonArray = jsonObject.optJSONArray("list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						js = jsonArray.getJSONObject(i);
						System.out.println("jsDatas : " + js.toString());
						FriendEntity fe = new FriendEntity();
						String gwNumber = js.getString( "gaiNumber" );
						fe.setConstellation( js.getString( "constellation" ) );
						fe.setSignName( js.getString( "signName" ) );

						fe.setRegisterDate( js.getString( "registerDate" ) );
						fe.setAddr( js.getString( "addr" ) );

						fe.setUserNickname( js.getString( "userNickname" ) );
						fe.setGaiNumber( gwNumber );

						fe.setUserBirthday( js.getString( "userBirthday" ) );
						fe.setUserState( js.getString( "userState" ) );
						fe.setSchool( js.getString( "school" ) );
					
						fe.setUserBg( js.getString( "userBg" ) );
						fe.setEmail( js.getString( "email" ) );
						fe.setCompany( js.getString( "company" ) );
						
						
						
						fe.setUserId( js.getString( "userId" ) );
						
						
						// An entry whose gaiNumber equals the literal "GW10000" gets room flag -1
						// and a fixed content text; every other entry gets 0.
						if (gwNumber.equals("GW10000")) {
							fe.setRoomFlag(-1); 
							fe.setContent("欢迎大家尽情吐槽");
						}else {
							fe.setRoomFlag(0); 
						}
						System.out.println("gwNumber : " + gwNumber + "----" + fe.getContent());
						
 						
						fe.setUserName( js.getString( "userName" ) );
						fe.setUserDescription( js.getString( "userDescription" ) );
						fe.setSpecialSign( js.getString( "specialSign" ) );
						fe.setUserHead( js.getString( "userHead" ) );
						fe.setMobile( js.getString( "mobile" ) );
						fe.setRemarks( js.getString( "nick" ) );
						// Boolean.valueOf is true only for the text "true" in any case, so "1" or
						// "yes" leave starFriend unset on the entity.
						Boolean starFriend = Boolean.valueOf(js.getString( "starFriend" ));
						if (starFriend) {
							fe.setStarFriend(1);
						}
						// Friend-list entries are marked "0", while the login, register and page
						// parsers mark users "-1".
						fe.setIsSimple("0");
						friendList.add( fe );
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return friendList;
	}
	
	
	/**
	 * The user sits under "entity", and every listed key is read with getString, so one missing
	 * key makes the method return null. Leaves result and tag untouched.
	 */
	public FindUserBean getfinduserBean(String json) {
        FindUserBean fub = null;
        JSONObject object = null;

        try {
            object = new JSONObject(json);
            object = object.getJSONObject("entity");

            fub = new FindUserBean();
            fub.setConstellation(object.getString("constellation"));
            fub.setRegisterDate(object.getString("registerDate"));
 			fub.setJob(object.getString("job"));
            fub.setAddr(object.getString("addr"));
            fub.setUserNickname(object.getString("userNickname"));
            fub.setGaiNumber(object.getString("gaiNumber"));
            fub.setUserBirthday(object.getString("userBirthday"));
            fub.setUserState(object.getString("userState"));
            fub.setSchool(object.getString("school"));
            fub.setEmail(object.getString("email"));
            fub.setCompany(object.getString("company"));
            fub.setUserId(object.getString("userId"));

            fub.setUserSex(object.getString("userSex"));
            fub.setUserName(object.getString("userName"));
            fub.setUserPhone(object.getString("userPhone"));
            fub.setUserDescription(object.getString("userDescription"));
            fub.setUserAge(object.getString("userAge"));

            fub.setUserHead(object.getString("userHead"));
            fub.setSpecialSign(object.getString("specialSign"));

		} catch (JSONException e) {
			e.printStackTrace();
			fub = null;
		}
        return fub;
	}
	
	/**
	 * The token is read from the top level before result is checked, so it is set even on a failed
	 * login. The nested result holds a user only when result is "1" and "entity" is an object;
	 * otherwise it holds a null user. Returns true for any parsable JSON.
	 */
	public boolean loginData(String content){
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			setToken(jsonObject.optString("token"));
			JSONObject jsonObject2 = jsonObject.optJSONObject("entity");
			UserEntity userEntity = null;
			if (result.equals("1") && jsonObject2 != null) {
				userEntity = new UserEntity();
				userEntity.setId(jsonObject2.optInt("id"));
				userEntity.setUserId(jsonObject2.optString("userId"));
				userEntity.setUserName(jsonObject2.optString("userName"));
				userEntity.setUserPassword(jsonObject2.optString("userPassword"));
				userEntity.setUserPassword2(jsonObject2
						.optString("userPassword2"));
				userEntity.setUserDescription(jsonObject2
						.optString("userDescription"));
				// The latitude comes from the key "latitute". optDouble falls back to 0, so a
				// missing coordinate is stored as "0.0".
				userEntity.setLatitude(jsonObject2.optDouble("latitute", 0) + "");
				userEntity.setLongitude(jsonObject2.optDouble("longitude", 0)
						+ "");
				userEntity.setUserBirthday(jsonObject2
						.optString("userBirthday"));
				userEntity.setUserHead(jsonObject2.optString("userHead"));
				userEntity.setUserBg(jsonObject2.optString("userBg"));
				userEntity.setUserNickname(jsonObject2.optString("userNickname"));
				userEntity.setSignName(jsonObject2.optString("signName", ""));
				userEntity.setCity(jsonObject2.optString("city", ""));
				userEntity.setProvince(jsonObject2.isNull("province") ? ""
						: jsonObject2.optString("province", ""));
				userEntity.setUserSex(jsonObject2.optInt("userSex") + "");
				userEntity.setUserAge(jsonObject2.optInt("userAge") + "");
				userEntity.setUserQq(jsonObject2.optString("userQq", ""));
				userEntity.setUserPhone(jsonObject2.optString("userPhone"));
				userEntity.setUserState(jsonObject2.optInt("userState") + "");
				userEntity.setApiKey(jsonObject2.optString("apiKey", ""));
				userEntity.setIsSimple("-1");
				userEntity.setAddr( jsonObject2.optString("addr", "") );
				userEntity.setConstellation( jsonObject2.optString("constellation", "") );
				userEntity.setRegisterDate( jsonObject2.optString("registerDate", "") );
				// userState is set twice and this string read wins. A numeric 2 ends as "2", while
				// a missing key first gives "0" and then "".
				userEntity.setUserState( jsonObject2.optString("userState", "") );
				userEntity.setIs_login_check( jsonObject2.optString("is_login_check", "") );
				userEntity.setJob( jsonObject2.optString("job", "") );
				userEntity.setGaiNumber(jsonObject2.optString("gaiNumber", ""));
				userEntity.setSchool(jsonObject2.optString("school", ""));
				userEntity.setEmail(jsonObject2.optString("email", ""));
				userEntity.setCompany(jsonObject2.optString("company", ""));
				userEntity.setSpecialSign(jsonObject2.optString("specialSign", ""));
				userEntity.setSalt(jsonObject2.optString("salt", ""));	// 盐
				userEntity.setMobile(jsonObject2.optString("mobile", ""));
				// systemBg falls back to 1 when it is absent, JSON null or not a number, such as
				// "".
				userEntity.setSystemBg(jsonObject2.optInt("systemBg", 1));
					
			}
			setUserResultData(new UserQueryResultData(result, tag, userEntity));
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Same field mapping as loginData, but the top-level token is not read, so getToken keeps
	 * whatever an earlier parse set.
	 */
	public boolean AutologinData(String content){
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			JSONObject jsonObject2 = jsonObject.optJSONObject("entity");
			UserEntity userEntity = null;
			if (result.equals("1") && jsonObject2 != null) {
				userEntity = new UserEntity();
				userEntity.setId(jsonObject2.optInt("id"));
				userEntity.setUserId(jsonObject2.optString("userId"));
				userEntity.setUserName(jsonObject2.optString("userName"));
				userEntity.setUserPassword(jsonObject2.optString("userPassword"));
				userEntity.setUserPassword2(jsonObject2
						.optString("userPassword2"));
				userEntity.setUserDescription(jsonObject2
						.optString("userDescription"));
				userEntity.setLatitude(jsonObject2.optDouble("latitute", 0) + "");
				userEntity.setLongitude(jsonObject2.optDouble("longitude", 0)
						+ "");
				userEntity.setUserBirthday(jsonObject2
						.optString("userBirthday"));
				userEntity.setUserHead(jsonObject2.optString("userHead"));
				userEntity.setUserBg(jsonObject2.optString("userBg"));
				userEntity.setUserNickname(jsonObject2.optString("userNickname"));
				userEntity.setSignName(jsonObject2.optString("signName", ""));
				userEntity.setCity(jsonObject2.optString("city", ""));
				userEntity.setProvince(jsonObject2.isNull("province") ? ""
						: jsonObject2.optString("province", ""));
				userEntity.setUserSex(jsonObject2.optInt("userSex") + "");
				userEntity.setUserAge(jsonObject2.optInt("userAge") + "");
				userEntity.setUserQq(jsonObject2.optString("userQq", ""));
				userEntity.setUserPhone(jsonObject2.optString("userPhone"));
				userEntity.setUserState(jsonObject2.optInt("userState") + "");
				userEntity.setApiKey(jsonObject2.optString("apiKey", ""));
				userEntity.setIsSimple("-1");
				userEntity.setAddr( jsonObject2.optString("addr", "") );
				userEntity.setConstellation( jsonObject2.optString("constellation", "") );
				userEntity.setRegisterDate( jsonObject2.optString("registerDate", "") );
				userEntity.setUserState( jsonObject2.optString("userState", "") );
				userEntity.setIs_login_check( jsonObject2.optString("is_login_check", "") );
				userEntity.setJob( jsonObject2.optString("job", "") );
				userEntity.setGaiNumber(jsonObject2.optString("gaiNumber", ""));
				userEntity.setSchool(jsonObject2.optString("school", ""));
				userEntity.setEmail(jsonObject2.optString("email", ""));
				userEntity.setCompany(jsonObject2.optString("company", ""));
				userEntity.setSpecialSign(jsonObject2.optString("specialSign", ""));
				userEntity.setSalt(jsonObject2.optString("salt", ""));	// 盐
				userEntity.setMobile(jsonObject2.optString("mobile", ""));
				userEntity.setSystemBg(jsonObject2.optInt("systemBg", 1));
					
			}
			setUserResultData(new UserQueryResultData(result, tag, userEntity));
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	
	/**
	 * Reads a smaller set of user fields than loginData, with no province, age, phone or state.
	 * Returns true for any parsable JSON, storing a null user when result is not "1".
	 */
	public boolean registerData(String content) {
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			JSONObject jsonObject2 = jsonObject.optJSONObject("entity");
			UserEntity userEntity = null;
			if (result.equals("1") && jsonObject2 != null) {
				userEntity = new UserEntity();
				userEntity.setId(jsonObject2.optInt("id"));
				userEntity.setUserId(jsonObject2.optString("userId"));
				userEntity.setUserName(jsonObject2.optString("userName"));
				userEntity
						.setUserPassword(jsonObject2.optString("userPassword"));
				userEntity.setUserPassword2(jsonObject2
						.optString("userPassword2"));
				userEntity.setLatitude(jsonObject2.optDouble("latitute", 0) + "");
				userEntity.setLongitude(jsonObject2.optDouble("longitude", 0)
						+ "");
				userEntity.setUserHead(jsonObject2.optString("userHead"));
				userEntity.setUserBg(jsonObject2.optString("userBg"));
				userEntity.setUserNickname(jsonObject2.optString("userNickname"));
				userEntity.setSignName(jsonObject2.optString("signName", ""));
				userEntity.setUserSex(jsonObject2.optInt("userSex") + "");
				userEntity.setApiKey(jsonObject2.optString("apiKey"));
				userEntity.setIsSimple("-1");
			}
			setUserResultData(new UserQueryResultData(result, tag, userEntity));
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * result is trimmed before comparing, so " 1 " counts as success. The PageBean takes pageSize,
	 * pageNumber, the list, totalRow and totalPage in that order, each number 0 when absent. For
	 * any other result the method still returns true but stores no new nested result.
	 */
	public boolean pageData(String content){
	  boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			if ("1".equals(result.trim())) {
				
				// A missing page gives a NullPointerException that the JSONException catch does not
				// handle; a missing list gives an empty page.
				JSONObject jsonObject2 = jsonObject.optJSONObject("page");
				JSONArray jsonArray = jsonObject2.optJSONArray("list");
				List<FriendEntity> userList = new ArrayList<FriendEntity>();
				
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject jsonObject3 = jsonArray.getJSONObject(i);
					FriendEntity userEntity;
					userEntity = new FriendEntity();
					userEntity.setId(jsonObject3.optInt("id"));
					userEntity.setUserId(jsonObject3.optString("userId"));
					userEntity.setUserName(jsonObject3.optString("userName"));
					userEntity.setUserDescription(jsonObject3
							.optString("userDescription"));
					userEntity.setLatitude(jsonObject3.optDouble("latitute", 0) + "");
					userEntity.setLongitude(jsonObject3.optDouble("longitude",
							0)
							+ "");
					userEntity.setUserBirthday(jsonObject3
							.optString("userBirthday"));
					userEntity.setUserHead(jsonObject3.optString("userHead"));
					userEntity.setUserBg(jsonObject3.optString("userBg"));
					userEntity.setUserNickname(jsonObject3
							.optString("userNickname"));
					userEntity.setSignName(jsonObject3
							.optString("signName", ""));
					userEntity.setCity(jsonObject3.optString("city", ""));
					userEntity.setProvince(jsonObject3.optString("province", ""));
					userEntity.setUserSex(jsonObject3.optInt("userSex") + "");
					userEntity.setUserAge(jsonObject3.optInt("userAge") + "");
					userEntity.setUserQq(jsonObject3.optString("userQq", ""));
					userEntity.setUserPhone(jsonObject3.optString("userPhone"));
					userEntity.setUserState(jsonObject3.optInt("userState") + "");
					userEntity.setApiKey(jsonObject3.optString("apiKey", ""));
					userEntity.setIsSimple("-1");
				
					
					userList.add(userEntity);
				}
				
				
				PageBean pageEntity = new PageBean(jsonObject2.optInt("pageSize"),
						jsonObject2.optInt("pageNumber"), userList,
						jsonObject2.optInt("totalRow"),
						jsonObject2.optInt("totalPage"));
				
				setUserResultData(new UserQueryResultData(result, pageEntity,tag));
				
			 }
				success = true;
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return success; 
	}
	
	

	
	/**
	 * With result "1", the "entity" object must have adminUserId, description, groupName and id,
	 * or a JSONException makes the method return false. A missing entity gives a
	 * NullPointerException that this catch does not handle. The group is stored both as the nested
	 * result and as findGroup, and unlike FindGrouData it also reads gwGroupName.
	 */
	public boolean ReateGrouData(String content){
		  boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			if ("1".equals(result.trim())) {
				JSONObject jsonObject2 = jsonObject.optJSONObject("entity");
				FindGroup group=new FindGroup();
				group.setadminUserId(jsonObject2.getString("adminUserId"));
				group.setdescription(jsonObject2.getString("description"));
				group.setGroupName( jsonObject2.getString( "groupName" ) ); 
				group.setGroupHeader(jsonObject2.optString( "groupHead", "" ));
				group.setRoomJid( jsonObject2.optString( "roomName", "" ) ); 
				group.setGwGroupName(jsonObject2.optString( "gwGroupName", "" ));
				
				group.setID(jsonObject2.getInt("id") ); 
				setUserResultData(new UserQueryResultData(result, tag,group)); 
				setFindGroup( group );
				 
			}
				success = true;
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return success; 
	}
	
	/**
	 * Same parse and storage as ReateGrouData, without gwGroupName.
	 */
	public boolean FindGrouData(String content){
		  boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			if ("1".equals(result.trim())) {
				JSONObject jsonObject2 = jsonObject.optJSONObject("entity");
				FindGroup group=new FindGroup();
				group.setadminUserId(jsonObject2.getString("adminUserId"));
				group.setdescription(jsonObject2.getString("description"));
				group.setGroupName( jsonObject2.getString( "groupName" ) ); 
				group.setGroupHeader( jsonObject2.optString( "groupHead", "" ) ); 
				group.setRoomJid( jsonObject2.optString( "roomName", "" ) ); 
				group.setID(jsonObject2.getInt("id") ); 
				setUserResultData(new UserQueryResultData(result, tag,group)); 
				setFindGroup( group );
			}
				success = true;
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return success; 
	}
	/**
	 * On result "1", stores a nested result that carries only result and tag, built through the
	 * page constructor with a null page. Any other result keeps the previous nested result and
	 * still returns true.
	 */
	public boolean JionGrouData(String content){
		  boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			if ("1".equals(result.trim())) {
				setUserResultData(new UserQueryResultData(result, null,tag)); 
				
			}
				success = true;
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return success; 
	}
	
	/**
	 * Same shape as JionGrouData: a nested result with only result and tag is stored for "1".
	 */
	public boolean DelFriendData(String content){
		  boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			if ("1".equals(result.trim())) {
				
				setUserResultData(new UserQueryResultData(result, null,tag)); 
				
			}
				success = true;
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return success; 
	}
	
	/**
	 * Both "1" and "0" store a nested result, so callers tell the two answers apart through its
	 * getResult.
	 */
	public boolean IsFriendData(String content){
		  boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(content);
			result = jsonObject.optString("result");
			tag = jsonObject.optString("tag");
			if ("1".equals(result.trim()) || "0".equals(result.trim())) {
				
				setUserResultData(new UserQueryResultData(result, null,tag)); 
				
			}
				success = true;
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return success; 
	}
	
	
	
	/**
	 * Copies identity, profile and location fields into a new FriendEntity. Fields not listed,
	 * such as id, gaiNumber and starFriend, stay at their FriendEntity defaults. A null argument
	 * throws NullPointerException.
	 */
	public FriendEntity ueToFe(UserEntity userEntity) {

		FriendEntity friendEntity = new FriendEntity();
		friendEntity.setUserId(userEntity.getUserId());
		friendEntity.setUserName(userEntity.getUserName());
		friendEntity.setUserNickname(userEntity.getUserNickname());
		friendEntity.setUserHead(userEntity.getUserHead());
		friendEntity.setUserDescription(userEntity.getUserDescription());

		friendEntity.setUserAge(userEntity.getUserAge());
		friendEntity.setUserSex(userEntity.getUserSex());
		friendEntity.setUserBg(userEntity.getUserBg());

		friendEntity.setUserPhone(userEntity.getUserPhone());

		friendEntity.setSignName(userEntity.getSignName());
		friendEntity.setProvince(userEntity.getProvince());
		friendEntity.setCity(userEntity.getCity());

		friendEntity.setIsSimple(userEntity.getIsSimple());

		return friendEntity;
	}

	/**
	 * Null until a contacts response with result "1" and a non-empty "data" array has been parsed.
	 */
	public List<ContactsBean> getMobileContacts() {
		return mobileContacts;
	}

	public void setMobileContacts(List<ContactsBean> mobileContacts) {
		this.mobileContacts = mobileContacts;
	}

	/**
	 * Null until an update-app response with result "1" and a complete response object has been
	 * parsed.
	 */
	public ApkInfoBean getApkInfoBean() {
		return apkInfoBean;
	}

	public void setApkInfoBean(ApkInfoBean apkInfoBean) {
		this.apkInfoBean = apkInfoBean;
	}

}
