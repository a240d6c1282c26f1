/*
 * Contract a form uses to validate, focus, name and read each field; setFocusable and requestFocus
 * match View methods, so views satisfy them without extra code.
 */
package com.g.seed.view;

import org.apache.http.NameValuePair;

/**
 * 实现该接口代表该元素可以作为一个表单元素使用 <br/>
 * 当表单提交的时候会调用其中的检查方法
 */
public interface IFormElement extends ICheckAble {
	
	public void setFocusable(boolean focusable);
	
	public boolean requestFocus();
	
	/**
	 * 必选字段
	 */
	public boolean isNecessary();
	
	/**
	 * 将一个表单的元素转化成PairValue
	 */
	public NameValuePair build();
	
	/**
	 * 获得元素的名字
	 */
	public String getName();
	
	/**
	 * 返回值
	 */
	public String value();
	
	/**
	 * 字符串形式
	 */
	public String toString();
}
