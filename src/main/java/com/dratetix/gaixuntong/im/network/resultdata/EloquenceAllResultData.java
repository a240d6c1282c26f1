/*
 * Parses the JSON reply for one culture item's detail into an Eloquence plus its praise and
 * comment lists. parseXml reads result and tag into this object. Only when result is "1" does it
 * read the map object's info, p and c entries, pack them into a fresh EloquenceAllResultData
 * through the five-argument constructor, and store that in mEloquences. The detail data is
 * therefore read through getmEloquences() and its getters, not through this instance's own
 * mEloquence, mComments or mPraises, which parseXml leaves untouched.
 */
package com.dratetix.gaixuntong.im.network.resultdata;

import android.text.TextUtils;
import android.util.Log;

import com.dratetix.gaixuntong.im.bean.Comment;
import com.dratetix.gaixuntong.im.bean.Eloquence;
import com.dratetix.gaixuntong.im.bean.PageBean;
import com.dratetix.gaixuntong.im.bean.Photo;
import com.dratetix.gaixuntong.im.bean.Praise;
import com.dratetix.gaixuntong.im.network.BaseResultData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文化内容---文化详情
 * 
 */
public class EloquenceAllResultData extends BaseResultData {

	private String result;
	private String tag;
	private PageBean page;
	private Eloquence mEloquence;
	private List<Photo> mPhotos;
	private List<Comment> mComments;
	private List<Praise> mPraises;

	/**
	 * Holds the instance built by parseXml. It stays null until a reply with result "1" is parsed,
	 * and a later reply with any other result keeps the previous one.
	 */
	private EloquenceAllResultData mEloquences;

	public EloquenceAllResultData() {

	}
	/**
	 * Used by parseXml to package one parsed reply; page is left null here.
	 */
	public EloquenceAllResultData(String result, Eloquence mEloquence,
			List<Comment> mComments, List<Praise> mPraises,String tag) {
		this.result = result;
		this.mEloquence = mEloquence;
		this.mComments = mComments;
		this.mPraises = mPraises;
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

	public Eloquence getmEloquence() {
		return mEloquence;
	}

	public void setmEloquence(Eloquence mEloquence) {
		this.mEloquence = mEloquence;
	}

	public List<Comment> getmComments() {
		return mComments;
	}

	public void setmComments(List<Comment> mComments) {
		this.mComments = mComments;
	}

	public List<Praise> getmPraises() {
		return mPraises;
	}

	public void setmPraises(List<Praise> mPraises) {
		this.mPraises = mPraises;
	}

	
	/**
	 * Returns false only for empty input or JSON that fails to parse. A well-formed reply whose
	 * result is not "1" still returns true and leaves mEloquences unchanged. The index argument is
	 * not read.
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
			 // optString yields an empty string for a missing key, so result is never null when it
			 // is trimmed below.
			 result= object.optString("result");
			 tag = object.optString("tag");
			 
			 // Trimming lets a padded value such as " 1 " count as success.
			 if("1".equals(result.trim())){
				 JSONObject mapObj=object.optJSONObject("map");
				 
				 //文化详情
				 JSONObject elopObj=mapObj.optJSONObject("info");
				 Eloquence elo=new Eloquence();
				 elo.setId(elopObj.optInt("id"));
				 elo.setuId(elopObj.optInt("u_id"));
				 elo.setTitle(elopObj.optString("title"));
				 elo.setContent(elopObj.optString("content"));
				 elo.setPicPath(elopObj.optString("pic_path"));
				 elo.setDescription(elopObj.optString("description"));
				 elo.setCommentNum(elopObj.optInt("comment_num"));
				 elo.setPraiseNum(elopObj.optInt("praise_num"));
				 elo.setCreateTime(elopObj.optString("create_time"));
				 
				 //文化ID相关的赞
				 JSONArray praiseArray=mapObj.optJSONArray("p");
				 List<Praise> listP=new ArrayList<Praise>();
				 // A missing p array is treated as empty, giving an empty, non-null praise list.
				 for (int i = 0; i < (praiseArray != null ? praiseArray.length() : 0); i++) {
					    // getJSONObject throws JSONException for an element that is not an object,
					    // which makes the whole parse return false.
					    JSONObject obj = praiseArray.getJSONObject(i);
					    Praise praise=new Praise(obj.optInt("id"),
					    		obj.optInt("elo_id"),obj.optInt("u_id"), obj.optInt("is_show"),
					    		obj.optString("create_time"),
					    		obj.optString("userId"),obj.optString("userName"),
					    		obj.optString("userHead"), obj.optString("userNickname")
					    		);
					    listP.add(praise);
			     }
				 
				//文化ID相关的评论   
				 JSONArray commentArray=mapObj.optJSONArray("c");
				 List<Comment> listC=new ArrayList<Comment>();
				 for (int i = 0; i < (commentArray != null ? commentArray.length() : 0); i++) {
					    JSONObject obj = commentArray.getJSONObject(i);
					    Comment comment=new Comment(obj.optInt("id"),
					    		obj.optInt("elo_id"),obj.optInt("u_id")
					    		,obj.optInt("is_show"), obj.optString("content"),
					    		obj.optString("create_time"),
					    		obj.optString("userId"),obj.optString("userName"),
					    		obj.optString("userHead"), obj.optString("userNickname")
					    		);
					    listC.add(comment);
			     }
				 EloquenceAllResultData allData= new EloquenceAllResultData(result,
						 elo, listC, listP,tag);
				 setmEloquences(allData);
			 }
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public EloquenceAllResultData getmEloquences() {
		return mEloquences;
	}
	public void setmEloquences(EloquenceAllResultData mEloquences) {
		this.mEloquences = mEloquences;
	}

}
