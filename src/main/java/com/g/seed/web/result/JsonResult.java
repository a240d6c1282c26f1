package com.g.seed.web.result;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * A JSON answer. data is the part the adapter picked out; protype is the whole answer as it was
 * received (its toString() is the raw JSON text).
 */
public class JsonResult extends Result {
	private final Gson gson = new Gson();
	private Object protype;
	private JsonElement data;

	public JsonResult(Object protype, JsonElement data) {
		this.protype = protype;
		this.data = data;
	}

	public Gson gson() {
		return gson;
	}

	public JsonElement getData() {
		return data;
	}

	public void setData(JsonElement data) {
		this.data = data;
	}

	public <T> T getData(Class<T> clazz) {
		return gson.fromJson(data, clazz);
	}

	public Object getData(Type type) {
		return gson.fromJson(data, type);
	}

	public Object getProtype() {
		return protype;
	}

	public void setProtype(Object protype) {
		this.protype = protype;
	}
}
