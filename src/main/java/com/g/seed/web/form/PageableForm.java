package com.g.seed.web.form;

/** A form that asks for one page of a list. */
public interface PageableForm extends IForm {
	void setPage(int page);

	int getPage();

	void setPageSize(int pageSize);

	int getPageSize();
}
