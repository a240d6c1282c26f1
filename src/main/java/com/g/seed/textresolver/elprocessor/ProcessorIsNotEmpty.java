/*
 * Returns true when the value, or the variable's evaluation, is neither null nor equal to the
 * empty string; non-string values such as 0 count as not empty.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.textresolver.EL;

public class ProcessorIsNotEmpty extends BaseProcessor {
	public ProcessorIsNotEmpty(EL el) {
		super(el);
	}

	@Override
	public Object exe(String varName, Object value, String[] params) {
		if (value == null) {
			value = el.eval(varName);
		}
		return (value != null && !value.equals("")) ? true : false;
	}

}
