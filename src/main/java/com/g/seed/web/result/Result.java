package com.g.seed.web.result;

/** The server's answer: a code and its description. */
public class Result {
	private String resultCode;
	private String resultDesc;

	/** Tells a normal code from an abnormal one. */
	public interface Judge {
		boolean isNormal(String code);
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}
