/*
 * Extends BaseEntity with hotel order fields: amount, hotel name, status, a create time and a
 * transaction time, all kept as text, plus an int order id.
 */
package com.dratetix.gaixuntong.im.bean;

import com.handmark.pulltorefresh.del.BaseEntity;

public class GWHotelBean extends BaseEntity {
	/**
	 * These fields are package-private, so same-package code can reach them without the getters.
	 * The amount stays a string and is never parsed here.
	 */
	String amount, hotelName, status, creadtime,transactionTime;
	int orderID;
	public String getTransactionTime() {
		return transactionTime;
	}
	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}
	public GWHotelBean() {

	}
	public String getCreadtime() {
		return creadtime;
	}
	public void setCreadtime(String creadtimes) {
		this.creadtime = creadtimes;
	}

	
	public String getHotelName() {
		return hotelName;
	}
	

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * The lower-case setstatus is paired with getStatus.
	 */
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
}
