/*
 * Extends BaseEntity with offline order fields: amount, payer, status, base price, order name,
 * order member, symbo, a create time and a transaction time, all kept as text, plus an int order
 * id.
 */
package com.dratetix.gaixuntong.im.bean;

import com.handmark.pulltorefresh.del.BaseEntity;

public class GWOfflineBean extends BaseEntity {
	/**
	 * These fields are package-private, and amounts and prices stay strings that are never parsed
	 * here.
	 */
	String amount, payer, status, basePrice, creadtime,orderName,orderMember,transactionTime;
	int orderID;
	public String getTransactionTime() {
		return transactionTime;
	}
	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}
	public GWOfflineBean() {

	}
	public String getCreadtime() {
		return creadtime;
	}
	public void setCreadtime(String creadtimes) {
		this.creadtime = creadtimes;
	}

	/**
	 * Declared private, apart from the other strings, so only getSymbo and setSymbo reach it.
	 */
	private String symbo;

	public String getSymbo() {
		return symbo;
	}

	public void setSymbo(String symbo) {
		this.symbo = symbo;
	}
	
	public String getPayer() {
		return payer;
	}

	public void setPayer(String payer) {
		this.payer = payer;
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
	public String getBasePrice(){
		return basePrice;
	}
	public void setBasePrice(String basePrices){
		this.basePrice = basePrices;
	}
	
	public String getOrderName() {
		return orderName;
	}
	public void setOrderName(String ordername) {
		this.orderName = ordername;
	}
	
	public String getOrderMember() {
		return orderMember;
	}
	/**
	 * Writes orderMember, which getOrderMember reads back.
	 */
	public void setOrdermember(String ordermember) {
		this.orderMember = ordermember;
	}
	public int getOrderID() {
		return orderID;
	}
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}
}
