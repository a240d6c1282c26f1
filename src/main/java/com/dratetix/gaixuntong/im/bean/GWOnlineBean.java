/*
 * Extends BaseEntity with online order fields: amount, store name, status, a create time and a
 * transaction time as strings, plus int order and store ids.
 */
package com.dratetix.gaixuntong.im.bean;

import com.handmark.pulltorefresh.del.BaseEntity;

public class GWOnlineBean extends BaseEntity {
	String amount, storeName, status, createTime,transactionTime;
	public String getTransactionTime() {
		return transactionTime;
	}
	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}
	/**
	 * Declared below the transaction time accessors; both ints are 0 until set.
	 */
	int orderID,storeID;
	public GWOnlineBean() {

	}
	public String getCreateTime() {
		return createTime;
	}
	/**
	 * The parameter is named creadtimes, but it writes createTime, which getCreateTime reads back.
	 */
	public void setCreateTime(String creadtimes) {
		this.createTime = creadtimes;
	}

	
	public String getStoreName() {
		return storeName;
	}
	

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setstatus(String status) {
		this.status = status;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amounts) {
		this.amount = amounts;
	}
	
	public int getOrderID() {
		return orderID;
	}
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
	public int getStoreID() {
		return storeID;
	}
	public void setStoreID(int storeID) {
		this.storeID = storeID;
	}
}
