/*
 * Default processor the others extend: exe ignores the value and parameters and returns the EL's
 * evaluation of the variable name, and isFinal reports false.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.textresolver.EL;
import com.g.seed.textresolver.IValueProcessor;

public class BaseProcessor implements IValueProcessor {

	protected EL el;

	public BaseProcessor(EL el) {
		this.el = el;
	}

	@Override
	public Object exe(String varName, Object value, String[] params) {
		return el.eval(varName);
	}

	@Override
	public boolean isFinal() {
		return false;
	}

}
