/*
 * Holds one picture's record. A no-argument constructor allows filling it through setters, and a
 * seven-argument one sets every field at once. Accessors pass values through unchanged.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * A picture of a dynamic, or of a chat message shown in the photo pager.
 */
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int infoId;
	/**
	 * picPath and thumPath are separate paths; nothing here derives the thumbnail path, so each
	 * must be set on its own.
	 */
	private String picPath;
	private String thumPath;
	private String description;
	/**
	 * An int flag stored as given; this class gives its values no meaning.
	 */
	private int isShow;
	private String createTime;

	/**
	 * Leaves the ints at 0 and the strings at null until the setters run.
	 */
	public Photo() {
	}

	public Photo(int id, int infoId, String picPath, String thumPath, String description, int isShow,
			String createTime) {
		this.id = id;
		this.infoId = infoId;
		this.picPath = picPath;
		this.thumPath = thumPath;
		this.description = description;
		this.isShow = isShow;
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getThumPath() {
		return thumPath;
	}

	public void setThumPath(String thumPath) {
		this.thumPath = thumPath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
