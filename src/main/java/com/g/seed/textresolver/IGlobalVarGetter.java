/*
 * Callback that returns an object for a given name.
 */
package com.g.seed.textresolver;

public interface IGlobalVarGetter {
	/**
	 * @描述(details) 获取全局变量
	 */
	Object getGlobalVar(String fnName);
}
