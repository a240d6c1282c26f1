/*
 * An expression-driven view that also accepts direct text and holds free-form extra attributes.
 */
package com.g.seed.view;

public interface IGTextAble extends IExpressionAble {
	
	public void setText(CharSequence text);

	void setDA(String key, Object value);// 通用扩展属性设置
	<T> T getDA(String key);// 通用扩展属性读取

}
