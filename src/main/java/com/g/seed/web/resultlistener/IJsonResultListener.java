package com.g.seed.web.resultlistener;

import android.content.Context;

import com.g.seed.web.exception.StatusCodeException;
import com.g.seed.web.result.JsonResult;
import com.g.seed.web.result.Result;
import com.g.seed.web.task.MyAsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;

/**
 * Listener of a submitted form. onResponse runs off the main thread and reads the answer; the
 * other callbacks run on the main thread.
 */
public interface IJsonResultListener extends MyAsyncTask.AsyncResultListener {

	Context getContext();

	void setContext(Context context);

	Result onResponse(HttpResponse response, String missionName)
			throws ParseException, StatusCodeException, IOException;

	void normalResult(Result result);

	void normalResult(JsonResult result);
}
