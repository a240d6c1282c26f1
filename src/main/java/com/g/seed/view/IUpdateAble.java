package com.g.seed.view;

/**
 * 需要渲染的页面容器要实现的方法接口
 */
public interface IUpdateAble<Bean> {
	
	/**
	 * 表示该页面容器刷新页面UI
	 * @param bean 渲染数据JavaBean对象
	 */
	void update(Bean bean);
	
}
