/*
 * Holds four string fields with plain getters and setters and no checks, so each value comes back
 * exactly as it was set, null included, and the whole object can be passed between components as
 * Serializable.
 */
package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * Latest app version as reported by the server; forceUpdate "0" means the update may be skipped.
 */
public class ApkInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version;
	private String url;
	/**
	 * Kept as a string, so a test against "0" must compare text rather than a number.
	 */
	private String forceUpdate;
	private String showText;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}
}
