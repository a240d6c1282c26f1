/*
 * Fluent holder of dialog options whose setters each return the same instance, so calls chain.
 * Defaults are null texts, not cancelable, and shown; MyDialog.setting copies the texts and the
 * cancelable flag onto its views.
 */
package com.g.seed.util;

public class DialogSetting {
	private String text;
	private String textMsg;
	private boolean cancelable;
	private boolean show = true;
	
	public static DialogSetting createDefault() {
		return new DialogSetting();
	}
	
	public String getText() {
		return text;
	}

	public DialogSetting setText(String text) {
		this.text = text;
		return this;
	}

	public String getTextMsg() {
		return textMsg;
	}

	public DialogSetting setTextMsg(String textMsg) {
		this.textMsg = textMsg;
		return this;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public DialogSetting setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public boolean isShow() {
		return show;
	}

	public DialogSetting setShow(boolean show) {
		this.show = show;
		return this;
	}

}
