/*
 * Parses one page of culture items from a JSON reply into a PageBean. When result is "1", each
 * element of page.list becomes an Eloquence carrying a UserEntity built from the same element's
 * user fields. The list and the page counters then go into a new EloquencePageResultData stored in
 * mEloquences. The page is reached through getmEloquences().getPage(); parseXml itself sets only
 * this instance's result and tag.
 */
package com.dratetix.gaixuntong.im.network.resultdata;

import android.text.TextUtils;
import android.util.Log;

import com.dratetix.gaixuntong.im.bean.Eloquence;
import com.dratetix.gaixuntong.im.bean.PageBean;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.network.BaseResultData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文化内容---分页
 * 
 */
public class EloquencePageResultData extends BaseResultData {

	private String result;
	private String tag;
	private PageBean page;

/**
 * Set by parseXml only on a reply with result "1"; a later reply with another result leaves the
 * earlier page in place.
 */
private EloquencePageResultData mEloquences;

	public EloquencePageResultData() {

	}
	public EloquencePageResultData(String result,
			PageBean page,String tag) {
		this.result = result;
		this.page = page;
		this.tag=tag;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public PageBean getPage() {
		return page;
	}

	public void setPage(PageBean page) {
		this.page = page;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Returns false for empty input or unparsable JSON and true otherwise, whatever result holds.
	 * The index argument is not read.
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
			 result= object.optString("result");
			 tag = object.optString("tag");
			 if("1".equals(result.trim())){
				 JSONObject pageObj=object.optJSONObject("page");
				 
				 List<Eloquence> list=new ArrayList<Eloquence>();
				 JSONArray elopObj=pageObj.optJSONArray("list");
				 
				 // The null check sits in the loop condition, so a missing list yields an empty
				 // page list rather than an exception.
				 for (int i = 0; elopObj != null && i < elopObj.length(); i++) {
					    JSONObject obj = elopObj.getJSONObject(i);
					    
					    Eloquence elo=new Eloquence();
						 elo.setId(obj.optInt("id"));
						 elo.setuId(obj.optInt("u_id"));
						 elo.setTitle(obj.optString("title"));
						 elo.setContent(obj.optString("content"));
						 elo.setPicPath(obj.optString("pic_path"));
						 elo.setDescription(obj.optString("description"));
						 elo.setCommentNum(obj.optInt("comment_num"));
						 elo.setPraiseNum(obj.optInt("praise_num"));
						 elo.setCreateTime(obj.optString("create_time"));
						 
					      // u_id is read twice, once into the Eloquence and once as the
					      // UserEntity's first argument.
					      UserEntity userEntity=new UserEntity(
						 obj.optInt("u_id"), obj.optString("userId"),
						 obj.optString("userName"), obj.optString("userNickname"),obj.optString("userHead"));
					      elo.setUserEntity(userEntity);
					      
					      list.add(elo);
			     }
				 
				 // Missing counters default to 0 through optInt; for example, a page object
				 // holding only a list gives pageSize 0 and totalPage 0.
				 PageBean bean=new PageBean(pageObj.optInt("pageSize"), pageObj.optInt("pageNumber"), 
						 list, pageObj.optInt("totalRow"), pageObj.optInt("totalPage")
						 );
				 
				 EloquencePageResultData dataBean=new EloquencePageResultData(result, bean, tag); 
				 setmEloquences(dataBean);
			 }
			
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public EloquencePageResultData getmEloquences() {
		return mEloquences;
	}
	public void setmEloquences(EloquencePageResultData mEloquences) {
		this.mEloquences = mEloquences;
	}

}
