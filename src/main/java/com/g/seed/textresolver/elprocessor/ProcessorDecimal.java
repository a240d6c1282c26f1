/*
 * Passes the value, or the variable's evaluation, to MRTXT.holdC with the digit count parsed from
 * params[0]; a null value returns null before the parameter is parsed.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.textresolver.EL;
import com.g.seed.util.MRTXT;

/**
 * 保留小数点${var$ProcessorDecimal$n}
 */
public class ProcessorDecimal extends BaseProcessor {

	public ProcessorDecimal(EL el) {
		super(el);
	}

	@Override
	public Object exe(String varName, Object value, String[] params) {
		if (value == null) {
			value = el.eval(varName);
		}
		if(value==null){
			return null;
		}
		return MRTXT.holdC(value, Integer.parseInt(params[0]));
	}

}
