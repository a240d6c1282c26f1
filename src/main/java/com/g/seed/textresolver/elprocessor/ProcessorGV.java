/*
 * Ignores the value and parameters and returns the global variable stored under the variable name,
 * read through SeedContext.globalVarGetter.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.SeedContext;
import com.g.seed.textresolver.EL;

/**
 * ${var$ProcessorGV}，读取全局变量
 */
public class ProcessorGV extends BaseProcessor {

	public ProcessorGV(EL el) {
		super(el);
	}

	@Override
	public Object exe(String key, Object value, String[] params) {
		return SeedContext.globalVarGetter.getGlobalVar(key);
	}

}
