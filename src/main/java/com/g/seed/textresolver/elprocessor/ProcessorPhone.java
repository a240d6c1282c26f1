/*
 * Formats the value, or the variable's evaluation, as text through MRTXT.phoneFormat, and returns
 * an empty string when it is null.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.textresolver.EL;
import com.g.seed.util.MRTXT;

/**
 * 格式化电话号码， ${var$ProcessorPhone}
 */
public class ProcessorPhone extends BaseProcessor {

	public ProcessorPhone(EL el) {
		super(el);
	}

	@Override
	public Object exe(String varName, Object value, String[] params) {
		if (value == null) {
			value = el.eval(varName);
		}
		return value == null ? ("") : MRTXT.phoneFormat(value.toString());
	}

}
