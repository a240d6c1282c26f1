/*
 * Paging contract: reports the current page and the total page count.
 */
package com.g.seed.web.bean;

/**
 * 分页实体工具
 * 
 */
public interface PageBean {

	public int getPage();

	public int getTotalPage();
}
