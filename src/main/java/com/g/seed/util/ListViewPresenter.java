/*
 * Loads a paged list through an asynchronous form submission and shows the rows in an AbsListView.
 * loadData wraps the caller's listener so each callback reaches it first. After a normal result
 * the presenter reads its beanList, replaces the adapter's rows on page 1 and appends them on
 * later pages. beanList and the page counters change only through their setters, so the wrapped
 * listener is where a result has to be stored before the presenter uses it. reload and loadMore
 * set the form's page before submitting.
 */
package com.g.seed.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.AbsListView;

import com.g.seed.adapter.MyAdapter;
import com.g.seed.web.exception.StatusCodeException;
import com.g.seed.web.form.PageableForm;
import com.g.seed.web.result.JsonResult;
import com.g.seed.web.result.Result;
import com.g.seed.web.resultlistener.IJsonResultListener;
import com.g.seed.web.service.Service;
import com.g.seed.web.task.MyAsyncTask;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;

public class ListViewPresenter<BeanType> {
	private AbsListView alv;
	private PageableForm form;
	private MyAdapter<BeanType> adapter;
	/**
	 * currentPage and totalPage start at 0 and change only through setPageInfo or their setters;
	 * loadMore compares them.
	 */
	private int currentPage;
	private int totalPage;
	private List<BeanType> beanList;
	private IJsonResultListener resultListner;

	public ListViewPresenter(AbsListView alv, PageableForm form,
			MyAdapter<BeanType> adapter, IJsonResultListener resultListner) {
		super();
		this.alv = alv;
		this.form = form;
		this.adapter = adapter;
		this.resultListner = resultListner;
	}

	/**
	 * Each call submits the form once with whatever page it holds, so the page has to be set
	 * first, as reload and loadMore do.
	 */
	public void loadData() {
		Service.getInstance().asyncSubmit(form,
				new ALResultListener(resultListner) {
					@SuppressLint("NewApi")
					@Override
					public void normalResult(JsonResult result) {
						// Runs the wrapped listener's normalResult before the list is read, so a
						// list it passes to setBeanList is used in this same call.
						super.normalResult(result);
						// A null beanList leaves the adapter and the view untouched.
						if (beanList != null) {
							// Page 1 replaces the adapter's rows and any later page appends to
							// them.
							if (form.getPage() == 1) {
								adapter.setBeanList(beanList);
							}else{
								adapter.getBeanList().addAll(beanList);
							}
							// The first time, attaching the adapter is enough to draw the rows;
							// once attached, a change notification redraws them.
							if (adapter.equals(alv.getAdapter())) {
								adapter.notifyDataSetChanged();
							} else {
								alv.setAdapter(adapter);
							}
						}
					}
				});
	}

	public void reload() {
		form.setPage(1);
		this.loadData();
	}

	/**
	 * Example: with currentPage 2 of totalPage 3, page 3 is requested; at 3 of 3, or with both
	 * still 0, nothing loads. currentPage is not advanced here, only through setPageInfo.
	 */
	public void loadMore() {
		if (currentPage < totalPage) {
			form.setPage(currentPage + 1);
			this.loadData();
		}
	}

	/**
	 * Empties the presenter's list and the adapter's rows, then redraws; the form's page stays as
	 * it is.
	 */
	public void clearData() {
		if (beanList != null) {
			beanList.clear();
		}
		adapter.getBeanList().clear();
		adapter.notifyDataSetChanged();

	}

	public void setPageInfo(int currentPage, int totalPage) {
		this.setCurrentPage(currentPage);
		this.setTotalPage(totalPage);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public PageableForm getForm() {
		return form;
	}

	public void setForm(PageableForm form) {
		this.form = form;
	}

	public List<BeanType> getBeanList() {
		return beanList;
	}

	public void setBeanList(List<BeanType> beanList) {
		this.beanList = beanList;
	}

	public MyAdapter<BeanType> getAdapter() {
		return adapter;
	}

	public void setAdapter(MyAdapter<BeanType> adapter) {
		this.adapter = adapter;
	}

	public IJsonResultListener getResultListner() {
		return resultListner;
	}

	public void setResultListner(IJsonResultListener resultListner) {
		this.resultListner = resultListner;
	}

	/**
	 * Forwards each listener callback to the wrapped listener; loadData subclasses it anonymously
	 * to update the adapter after normalResult.
	 */
	class ALResultListener implements IJsonResultListener {
		private IJsonResultListener jrl;

		public ALResultListener(IJsonResultListener jrl) {
			super();
			this.jrl = jrl;
		}

		@Override
		public void before(MyAsyncTask task) {
			jrl.before(task);
		}

		@Override
		public void abnormalResult(Result result) {
			jrl.abnormalResult(result);
		}

		@Override
		public Context getContext() {
			return jrl.getContext();
		}

		@Override
		public Result onResponse(HttpResponse response, String missionName)
				throws ParseException, StatusCodeException, IOException {
			return jrl.onResponse(response, missionName);
		}

		/**
		 * Casts to JsonResult and calls the overload, so a call through the Result signature also
		 * reaches the anonymous override; a result of another type throws ClassCastException.
		 */
		@Override
		public void normalResult(Result result) {
			normalResult((JsonResult) result);
		}

		@Override
		public void after(Result result) {
			jrl.after(result);
		}

		@Override
		public void exception(Exception e) {
			jrl.exception(e);
		}

		@Override
		public void setContext(Context context) {
			jrl.setContext(context);
		}

		@Override
		public void normalResult(JsonResult result) {
			jrl.normalResult(result);
		}

	}

}
