/*
 * Returns whether the interpreter's parameters hold the variable name as a key, ignoring the
 * passed value and parameters; isFinal reports false.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.textresolver.EL;

public class ProcessorIsThere extends BaseProcessor {
	public ProcessorIsThere(EL el) {
		super(el);
	}

	@Override
	public Object exe(String varName, Object value, String[] params) {
		return el.getGInterpreter().getParams().containsKey(varName);
	}

	@Override
	public boolean isFinal() {
		return false;
	}
}
