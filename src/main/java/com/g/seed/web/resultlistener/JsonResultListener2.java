/*
 * A base listener for form submissions. onResponse turns a non-2xx status into a typed exception,
 * or hands the UTF-8 body and missionName to JsonResultProcessor. normalResult(Result) forwards to
 * the JsonResult overload, so a subclass overrides only the callbacks it needs.
 */
package com.g.seed.web.resultlistener;

import android.content.Context;

import com.g.seed.web.exception.NotFoundException;
import com.g.seed.web.exception.ServerException;
import com.g.seed.web.exception.StatusCodeException;
import com.g.seed.web.result.JsonResult;
import com.g.seed.web.result.Result;
import com.g.seed.web.resultprocessor.JsonResultProcessor;
import com.g.seed.web.task.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Reads a JSON answer through JsonResultProcessor. Every callback does nothing until overridden.
 */
public class JsonResultListener2 implements IJsonResultListener {
	private Context context;

	public JsonResultListener2(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	/** 404 gives NotFoundException, 5xx ServerException, any other non-2xx StatusCodeException. */
	@Override
	public Result onResponse(HttpResponse response, String missionName)
			throws ParseException, StatusCodeException, IOException {
		// 404 is tested first so it gets its own type; 503 then becomes ServerException, and 302
		// or 199 fall through to a plain StatusCodeException.
		int code = response.getStatusLine().getStatusCode();
		if (code == 404) {
			throw new NotFoundException(code);
		} else if (code >= 500) {
			throw new ServerException(code);
		} else if (code < 200 || code >= 300) {
			throw new StatusCodeException(code);
		}
		// The body is decoded as UTF-8 whatever charset the response declares, and missionName is
		// passed on as the processor's url argument.
		return JsonResultProcessor.process(missionName, EntityUtils.toString(response.getEntity(), "UTF-8"));
	}

	@Override
	public void normalResult(Result result) {
		// The cast expects the result built by onResponse; any other Result subclass throws
		// ClassCastException here.
		normalResult((JsonResult) result);
	}

	@Override
	public void normalResult(JsonResult result) {
	}

	@Override
	public void before(MyAsyncTask task) {
	}

	@Override
	public void abnormalResult(Result result) {
	}

	@Override
	public void exception(Exception e) {
	}

	@Override
	public void after(Result result) {
	}
}
