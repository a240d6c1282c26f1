/*
 * Parses one page of chat rooms from a JSON reply. With result "1", each object in page.list
 * becomes a MucRoom. The rooms, together with the page's size, number, row total and page total,
 * are wrapped in a PageBean inside a new MucRoomPageResultData stored through setMucRoom. Only
 * result and tag are set on the instance parseXml is called on; the page is read through
 * getMucRoom().getPageBean().
 */
package com.dratetix.gaixuntong.im.network.resultdata;

import android.text.TextUtils;
import android.util.Log;

import com.dratetix.gaixuntong.im.bean.MucRoom;
import com.dratetix.gaixuntong.im.bean.PageBean;
import com.dratetix.gaixuntong.im.network.BaseResultData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MucRoomPageResultData extends BaseResultData{
	
	private String result;
	private String tag;
	private PageBean pageBean;
	
	/**
	 * Left null until a reply with result "1" is parsed; otherwise the previous value remains.
	 */
	private MucRoomPageResultData mucRoom;
	
	public MucRoomPageResultData(){
		
	}
	public MucRoomPageResultData(String result,PageBean pageBean, String tag){
		this.result = result;
		this.pageBean = pageBean;
		this.tag = tag;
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
	public PageBean getPageBean() {
		return pageBean;
	}
	public void setPageBean(PageBean pageBean) {
		this.pageBean = pageBean;
	}
	public MucRoomPageResultData getMucRoom() {
		return mucRoom;
	}
	public void setMucRoom(MucRoomPageResultData mucRoom) {
		this.mucRoom = mucRoom;
	}
	
	/**
	 * Any well-formed JSON returns true, including replies whose result is not "1"; empty input or
	 * a parse error returns false. index is ignored.
	 */
	@Override
	public boolean parseXml(String dateInput, int index) {
		Log.d("roamer", "dateInput" + ":" + dateInput);
		if (TextUtils.isEmpty(dateInput)) {
			return false;
		}
		JSONObject object;
		try {
			object = new JSONObject(dateInput);
			result = object.optString("result");
			tag = object.optString("tag");
			if("1".equals(result.trim())){
				
				JSONObject pageObj = object.optJSONObject("page");
				
				JSONArray listObj = pageObj.optJSONArray("list");
				List<MucRoom> listRoom = new ArrayList<MucRoom>();
				 
				// A missing list gives an empty room list instead of skipping the PageBean.
				for (int i = 0; listObj != null && i < listObj.length(); i++) {
				  MucRoom mucRoom = new MucRoom();
				  // creationDate is read with optLong, leaving 0 when absent.
				  mucRoom.setCreationDate(listObj.getJSONObject(i).optLong("creationDate"));
				  mucRoom.setMaxUsers(listObj.getJSONObject(i).optInt("maxUsers"));
				  mucRoom.setRoomID(listObj.getJSONObject(i).optInt("roomID"));
				  mucRoom.setRoomJID(listObj.getJSONObject(i).optString("roomJID"));
				  mucRoom.setRoomName(listObj.getJSONObject(i).optString("roomName"));
				  mucRoom.setRoomDesc(listObj.getJSONObject(i).optString("roomDesc"));
				  mucRoom.setUserJID(listObj.getJSONObject(i).optString("userJID"));
				  mucRoom.setCreatorName(listObj.getJSONObject(i).optString("creatorName"));
				  mucRoom.setRoomSubject(listObj.getJSONObject(i).optString("roomSubject"));
				  // The JSON key roomHead feeds the room head URL setter.
				  mucRoom.setRoomHeadUrl(listObj.getJSONObject(i).optString("roomHead"));				  
				  listRoom.add(mucRoom);
			     }
				 
				PageBean bean=new PageBean(pageObj.optInt("pageSize"), pageObj.optInt("pageNumber"), 
						 listRoom, pageObj.optInt("totalRow"), pageObj.optInt("totalPage")
						 );
				 
				// The new instance carries the same result and tag as this one.
				MucRoomPageResultData dataBean=new MucRoomPageResultData(result, bean, tag); 
				setMucRoom(dataBean);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		
		return true;
	}

}
