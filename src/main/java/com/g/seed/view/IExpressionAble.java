package com.g.seed.view;

import com.g.seed.autowired.Params;
import com.g.seed.textresolver.TextResolver;

/**
 * 
 * <p>表达式控制相关接口</p>
 * <p>实现了该接口的控件如果需要刷新UI/控件状态，</p>
 * <p>可以通过update方法刷新相关控件/UI
 */
public interface IExpressionAble  {
	
	/**
	 * 设置控件的数据表达式
	 * @param string 表达式
	 */
	void setExpression(String string);
	
	/**
	 * 返回设置的表达式
	 */
	String getExpression();
	
	/**
	 * 此方法表示直接从数据对象中取值
	 * @param params
	 */
	void update(Object params);
	
	/**
	 * 此方法表示直接从Params中取值
	 * @param params
	 */
	void update(Params params);
	
	/**
	 * 此方法表示直接使用指定TextResolver渲染
	 * @param textResolver
	 */
	void update(TextResolver textResolver);
	
}
