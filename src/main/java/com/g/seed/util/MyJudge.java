/*
 * Treats a result code as normal only when it equals one of the codes given to the constructor;
 * with no codes, no code is normal.
 */
package com.g.seed.util;

import com.g.seed.web.result.Result;

public class MyJudge implements Result.Judge {

	private final String[] allowedCode;

	public MyJudge(String... allowedCode) {
		this.allowedCode = allowedCode;
	}

	@Override
	public boolean isNormal(String code) {
		boolean result = false;
		for (String unit : allowedCode) {
			if (code.equals(unit)) {
				result = true;
				break;
			}
		}
		return result;
	}

}
