package com.g.seed.web.resultprocessor;

import com.g.seed.web.result.JsonResult;

/** Turns an answer's text into a JsonResult through the adapter the app hands in. */
public class JsonResultProcessor {

	/** Reads one answer; url is the full address it came from. */
	public interface IJsonResultAdapter {
		JsonResult execute(String url, String resultStr);
	}

	private static IJsonResultAdapter adapter;

	public static void setAdapter(IJsonResultAdapter a) {
		adapter = a;
	}

	/** The result keeps the raw text as its protype. */
	public static JsonResult process(String url, String text) {
		if (adapter == null) {
			throw new IllegalStateException("no IJsonResultAdapter set");
		}
		JsonResult result = adapter.execute(url, text);
		result.setProtype(text);
		return result;
	}
}
