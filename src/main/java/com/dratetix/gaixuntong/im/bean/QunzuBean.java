/*
 * Holds one group-list reply as a Serializable value: plain String fields for status and paging,
 * plus an ArrayList of nested QunzuList entries, each with a group's name, description and admin
 * user id. The setters and getters store and return references as they are and check nothing, so
 * setList keeps the caller's list and getList hands that same list back.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of groups as returned by the group list request; the page, entity and map parts are
 * kept as JSON text.
 */
public class QunzuBean implements Serializable {
	/**
	 * Fixed at 1, so a serialized copy still reads back after compatible field changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String result;
	private String tag;
	private String myPage;
	private String other;
	private String page;
	private String entity;
	private String map;
	/**
	 * Stays null until setList is called, and getList returns it unchanged, so callers must test
	 * for null before iterating.
	 */
	private ArrayList<QunzuList> list;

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

	public String getMyPage() {
		return myPage;
	}

	public void setMyPage(String myPage) {
		this.myPage = myPage;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public ArrayList<QunzuList> getList() {
		return list;
	}

	public void setList(ArrayList<QunzuList> list) {
		this.list = list;
	}

	/**
	 * Static, so an entry holds no hidden reference to a QunzuBean and can be created and
	 * serialized on its own.
	 */
	public static class QunzuList implements Serializable {
		private static final long serialVersionUID = 1L;
		private String groupName;
		private String description;
		private String adminUserId;

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getAdminUserId() {
			return adminUserId;
		}

		public void setAdminUserId(String adminUserId) {
			this.adminUserId = adminUserId;
		}
	}
}
