/*
 * Declares a processing step taking a name, an object and parameters.
 */
package com.g.seed.textresolver;

public interface IValueProcessor {
	/**
	 * 是否是最后一个
	 */
	boolean isFinal();

	Object exe(String fnName, Object des, String[] params);
}
