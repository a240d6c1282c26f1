/*
 * Carries a content text, a user nick, a time string, an info id and a PageMap. getNick and
 * setNick use uesrNick, getTime and setTime use creadTime, and getPageMap and setPageMap use
 * newPageMap.
 */
package com.dratetix.gaixuntong.im.bean;

public class EventContent extends Event {
	private String content;
	private String uesrNick;
	private String creadTime;
	private int info_id;
	private PageMap newPageMap;

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNick() {
		return this.uesrNick;
	}

	public void setNick(String uesrnick) {
		this.uesrNick = uesrnick;
	}

	public String getTime() {
		return this.creadTime;
	}

	public void setTime(String time) {
		this.creadTime = time;
	}

	public int getInfo_id() {
		return this.info_id;
	}

	public void setInfo_id(int id) {
		this.info_id = id;
	}

	public PageMap getPageMap() {
		return this.newPageMap;
	}

	public void setPageMap(PageMap mPageMap) {
		this.newPageMap = mPageMap;
	}

}
