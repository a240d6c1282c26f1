package com.g.seed.view;

/**
 * <p>表单相关接口
 * <p>当表单提交时需要调用元素本身的检查方法
 */
public interface ICheckAble {
	
	/**
	 * 检查元素合法性
	 * @return 元素是否合法
	 */
	public boolean check();

}
