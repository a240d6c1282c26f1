/*
 * Returns the variable's value when the interpreter holds its name; otherwise it returns the
 * fallback text in params[0], or an empty string when there are no parameters.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.textresolver.EL;

/**
 * ${var$ProcessorTry$try$emp}
 */
public class ProcessorTry extends BaseProcessor {

	public ProcessorTry(EL el) {
		super(el);
	}

	@Override
	public Object exe(String varName, Object value, String[] params) {
		Object result = "";
		Boolean acceptEmp = false;
		if (params != null && params.length > 0) {
			result = params[0];
		}
		if (params != null && params.length > 1) {
			// Only params[1] equal to true, case ignored, lets an empty string through; any other
			// text makes empty values fall back.
			acceptEmp = Boolean.parseBoolean(params[1]);
		}

		if (value == null) {
			value = el.eval(varName);
		}
		// Example: with params guest and false, a name mapped to an empty string gives guest,
		// while guest and true give the empty string; a null value falls back in both cases.
		if (el.getGInterpreter().getParams().containsKey(varName)) {
			if (acceptEmp) {
				if (value != null) {
					result = value;
				}
			} else if (!isEmpty(value)) {
				result = value;
			}
		}
		return result;
	}

	boolean isEmpty(Object object) {
		return object == null || object.equals("");
	}

}
