/*
 * Contract for async web task listeners that also carry an Android Context and receive a parsed
 * JSON result through normalResult.
 */
package com.dratetix.gaixuntong.im.web.resultlistener;

import android.content.Context;

import com.g.seed.web.result.JsonResult;
import com.g.seed.web.task.MyAsyncTask;

public interface IJsonResultListener extends MyAsyncTask.AsyncResultListener {

	public abstract Context getContext();

	public abstract void normalResult(JsonResult jsonResult);

	void setContext(Context context);
}
