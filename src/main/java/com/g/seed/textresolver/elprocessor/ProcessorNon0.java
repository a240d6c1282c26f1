/*
 * Turns a numeric zero into an empty string and passes every other value through; isFinal keeps
 * the outcome of the latest exe only.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.textresolver.EL;

public class ProcessorNon0 extends BaseProcessor {

	boolean isFinal = false;

	public ProcessorNon0(EL el) {
		super(el);
	}

	@Override
	public Object exe(String varName, Object value, String[] params) {
		if (value == null) {
			value = el.eval(varName);
		}
		// The test is on the text: an Integer or Long 0 prints "0" and matches, while a Double 0.0
		// prints "0.0" and a String "0" is no Number, so both pass through.
		boolean zero = value instanceof Number && value.toString().equals("0");
		this.isFinal = zero;
		return zero ? "" : value;
	}

	@Override
	public boolean isFinal() {
		return isFinal;
	}

}
