/*
 * Holds one page of dynamic messages: the paging figures (size, number, total rows, total pages)
 * and the list of DynamicMessageBean entries, all reached through underscore-style accessors.
 */
package com.dratetix.gaixuntong.im.bean;

import java.util.ArrayList;

public class DYMessage {
	private int pageSize;// 页面大小
	private int pageNumber;// 页面序号
	private int totalRow;// 总共行数
	private int totalPage;// 总共页面

	public int get_pageSize() {
		return this.pageSize;
	}

	public void set_pageSize(int pagesize) {
		this.pageSize = pagesize;
	}

	public int get_pageNumber() {
		return this.pageNumber;
	}

	public void set_pageNumber(int pagenumber) {
		this.pageNumber = pagenumber;
	}

	public int get_totalRow() {
		return this.totalRow;
	}

	public void set_totalRow(int tatalrow) {
		this.totalRow = tatalrow;
	}

	public int get_totalPage() {
		return this.totalPage;
	}

	public void set_totalPage(int totalpage) {
		this.totalPage = totalpage;
	}

	/**
	 * This is null until set_MessageBean runs. The setter keeps the given list itself, so later
	 * changes to that list show here.
	 */
	private ArrayList<DynamicMessageBean> messagebean;

	public ArrayList<DynamicMessageBean> get_MessageBean() {
		return this.messagebean;
	}

	public void set_MessageBean(ArrayList<DynamicMessageBean> b) {
		this.messagebean = b;
	}
}
