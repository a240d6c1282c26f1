package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * One bill category from gmall/getBillType, read with Gson; the item and bill screens show its name.
 */
public class BillType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
