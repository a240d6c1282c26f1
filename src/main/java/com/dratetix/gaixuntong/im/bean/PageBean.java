/*
 * Holds one page together with the server's paging counts. All of them are set at once through the
 * only constructor, since no no-argument constructor is declared. The counts are stored as given
 * and never checked against the list's real size.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged reply: the entries of the page plus the server's paging counts.
 */
public class PageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int pageSize;
	private int pageNumber;
	/**
	 * A raw List, so entries come back as Object and the caller must cast them to the type the
	 * page holds. It is null if null was passed in.
	 */
	private List list;
	private int totalRow;
	private int totalPage;

	public PageBean(int pageSize, int pageNumber, List list, int totalRow, int totalPage) {
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
		this.list = list;
		this.totalRow = totalRow;
		this.totalPage = totalPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
