/*
 * Parses four kinds of account replies, chosen by the index passed to parseXml: 1024 for the
 * integral balance, 1025 for online orders, 1026 for offline orders and 1027 for hotel orders.
 * Each helper reads result and tag into the shared fields. The three order helpers also read
 * pageNow, then fill their own list, which is replaced only when result is exactly "1". Results
 * build up on this single instance, so each list keeps the data from the most recent reply of its
 * kind with result "1".
 */
package com.dratetix.gaixuntong.im.network.resultdata;

import android.text.TextUtils;
import android.util.Log;

import com.dratetix.gaixuntong.im.bean.GWHotelBean;
import com.dratetix.gaixuntong.im.bean.GWOfflineBean;
import com.dratetix.gaixuntong.im.bean.GWOnlineBean;
import com.dratetix.gaixuntong.im.bean.IntegralEntity;
import com.dratetix.gaixuntong.im.network.BaseResultData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGWResultData extends BaseResultData {

	private String result;    //0：失败；1：成功
	private String tag;       //消息提示
	private int pageNow;      //当前页
	/**
	 * Filled only by the 1024 branch; stays null until such a reply succeeds.
	 */
	private IntegralEntity mIntegralEntity;
	private ArrayList<GWOfflineBean> OfflineList;
	private ArrayList<GWHotelBean> HotellineList;
	private ArrayList<GWOnlineBean> OnlineList;
	
	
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
	public int getPageNow() {
		return pageNow;
	}
	public void setPageNow(int pageNow) {
		this.pageNow = pageNow;
	}
	public IntegralEntity getIntegralEntity() {
		return mIntegralEntity;
	}
	public void setIntegralEntity(IntegralEntity mIntegralEntity) {
		this.mIntegralEntity = mIntegralEntity;
	}
	public ArrayList<GWOfflineBean> getofflinelist() {
		return OfflineList;
	}
	public void setofflinelist(ArrayList<GWOfflineBean> mOfflineList) {
		this.OfflineList = mOfflineList;
	}
	public ArrayList<GWHotelBean> gethotellineList() {
		return HotellineList;
	}
	public void sethotellineList(ArrayList<GWHotelBean> mHotellineList) {
		this.HotellineList = mHotellineList;
	}
	public ArrayList<GWOnlineBean> getonlineList() {
		return OnlineList;
	}
	
	/**
	 * Unlike the other parsers, true here means both well-formed JSON and result "1". An unknown
	 * index returns false without parsing.
	 */
	@Override
	public boolean parseXml(String dataInput, int index) {
		Log.d("roamer", "dataInput" + ":" + dataInput);
		if (TextUtils.isEmpty(dataInput)) {
			return false;
		}
		boolean flag=false;
		switch (index) {
		/*积分查询*/
		case 1024:	
			flag=GetIntegral(dataInput);
			break;
         /*线上消费*/
		case 1025:
			flag=GetOnlineData(dataInput);	
			break;
         /*线下消费*/
		case 1026:
			flag=GetOfflineData(dataInput);
			break;
           /*酒店服务消费*/
		case 1027:
			flag=GetHotelData(dataInput);
			break;
		default:
			break;
		}
		return flag;
	}
	/**
	 * Needs result exactly "1" and an entity object; this branch does not touch pageNow.
	 */
	private boolean GetIntegral(String datainput) {
		boolean flag=false;
		JSONObject object;
		try {
			object = new JSONObject(datainput);
			result= object.optString("result");
			tag = object.optString("tag");
			// Compared without trimming, so " 1" counts as failure.
			if(result.equals("1"))
			{
				 JSONObject en =object.optJSONObject("entity");
				  mIntegralEntity=new IntegralEntity();
				 // Each amount falls back to 0.0 when missing or non-numeric.
				 mIntegralEntity.setConsumIntegral(en.optDouble("consumIntegral", 0.0));
				 mIntegralEntity.setDiscountIntegral(en.optDouble("discountIntegral", 0.0));
				 mIntegralEntity.setFreezeIntegral(en.optDouble("freezeIntegral", 0.0));
				 mIntegralEntity.setMoney(en.optDouble("money", 0.0));	
				 flag=true;
			}
		} catch (JSONException e) {
			// A parse error is only logged. flag stays false, and fields already assigned, such as
			// result and tag, keep their new values.
			e.printStackTrace();
		}
		return flag;
	}
	
	private boolean GetOfflineData(String datainput) {
		boolean flag=false;
		JSONObject object;
		try {
			object = new JSONObject(datainput);
			result= object.optString("result");
			tag = object.optString("tag");
			// pageNow is read before the result check, so it updates even on a failed reply; a
			// missing value gives 0.
			pageNow=object.optInt("pageNow");
			if(result.equals("1"))
			{
				JSONArray jsonlist =object.optJSONArray("list");		
				// The list is replaced before the loop, so a JSONException partway through leaves
				// a partial list while the method returns false.
				OfflineList=new ArrayList<GWOfflineBean>();
				for (int i = 0; jsonlist != null && i < jsonlist.length(); i++) {
					 JSONObject onedata = jsonlist.getJSONObject(i);		
					 GWOfflineBean mGWOfflineBean=new GWOfflineBean();
						 // Unlike the opt calls above, getString and getInt throw JSONException
						 // when a key is missing, so one incomplete order fails the whole page.
						 mGWOfflineBean.setAmount(onedata.getString("amount"));
						 mGWOfflineBean.setBasePrice(onedata.getString("basePrice"));
						 mGWOfflineBean.setOrderID(onedata.getInt("orderID"));
						 mGWOfflineBean.setPayer(onedata.getString("payer"));
						 mGWOfflineBean.setstatus(onedata.getString("status"));
						 mGWOfflineBean.setOrderName(onedata.getString("orderName").toString());
						 mGWOfflineBean.setOrdermember(onedata.getString("orderMember"));
						 mGWOfflineBean.setTransactionTime(onedata.getString("transactionTime"));
						 mGWOfflineBean.setCreadtime(onedata.getString("createTime"));
						 OfflineList.add(mGWOfflineBean);						
				}
				flag=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	private boolean GetHotelData(String datainput) {
        boolean flag=false;
		
		JSONObject object;
		try {
			object = new JSONObject(datainput);
			result= object.optString("result");
			tag = object.optString("tag");
			// Page handling matches the offline branch; only the per-order fields differ.
			pageNow=object.optInt("pageNow");
			if(result.equals("1"))
			{
				JSONArray jsonlist =object.optJSONArray("list");
		
				// A missing list array yields an empty list and still returns true.
				HotellineList=new ArrayList<GWHotelBean>();
				for (int i = 0; jsonlist != null && i < jsonlist.length(); i++) {
					 JSONObject onedata = jsonlist.getJSONObject(i);		
					 GWHotelBean mGWHotelBean=new GWHotelBean();
						 mGWHotelBean.setAmount(onedata.getString("amount"));
						 mGWHotelBean.setOrderID(onedata.getInt("orderID"));
						 mGWHotelBean.setHotelName(onedata.getString("hotelName"));
						 mGWHotelBean.setstatus(onedata.getString("status"));
						 mGWHotelBean.setCreadtime(onedata.getString("createTime"));
						 mGWHotelBean.setTransactionTime(onedata.getString("transactionTime"));
						HotellineList.add(mGWHotelBean);						
				}
				flag=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	private boolean GetOnlineData(String datainput) {
		boolean flag=false;
		JSONObject object;
		try {
			object = new JSONObject(datainput);
			result= object.optString("result");
			tag = object.optString("tag");
			pageNow=object.optInt("pageNow");
			if(result.equals("1"))
			{
				JSONArray jsonlist =object.optJSONArray("list");		
				OnlineList=new ArrayList<GWOnlineBean>();
				for (int i = 0; jsonlist != null && i < jsonlist.length(); i++) {
					 JSONObject onedata = jsonlist.getJSONObject(i);
						GWOnlineBean mGWOnlineBean=new GWOnlineBean();
						 mGWOnlineBean.setAmount(onedata.getString("amount"));
						 mGWOnlineBean.setCreateTime(onedata.getString("createTime"));
						 // Both orderID and storeID must be present and numeric, or getInt throws
						 // and the method returns false.
						 mGWOnlineBean.setOrderID(onedata.getInt("orderID"));
						 mGWOnlineBean.setStoreName(onedata.getString("storeName"));
						 mGWOnlineBean.setstatus(onedata.getString("status"));
						 mGWOnlineBean.setStoreID(onedata.getInt("storeID"));
						 mGWOnlineBean.setTransactionTime(onedata.getString("transactionTime"));
						OnlineList.add(mGWOnlineBean);						
				}
				flag=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
