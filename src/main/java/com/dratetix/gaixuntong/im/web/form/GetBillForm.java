/*
 * Pageable form for gmall/getBillHistory, filled with the token and stored gaiNumber. The
 * five-argument constructor also sets the month, consume type and paging.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.form.PageableForm;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class GetBillForm extends BaseForm implements PageableForm{

	@Component
	public TokenInfo tokenInfo;
	
	public String gaiNumber;
	
	/**
	 * 年月
	 */
	public String yearMotuh;
	
	public Integer consumeType;
	
	public Integer pageSize;
	
	public Integer page;

	/**
	 * Delegates to the one-argument constructor first so the token and gaiNumber are set.
	 */
	public GetBillForm(Context ct,String yearMotuh,Integer consumeType,Integer pageSize,Integer page) {
		this(ct);
		this.yearMotuh = yearMotuh;
		this.consumeType = consumeType;
		this.pageSize = pageSize;
		this.page = page;
	}
	
	public GetBillForm(Context ct) {
		super();
		tokenInfo = new TokenInfo(ct);
		gaiNumber = UserSp.getInstance(ct).getKeyUserGainumber("");
	}
	@Override
	public String getAction() {
		return "gmall/getBillHistory";
	}
	@Override
	public void setPage(int page) {
		this.page = page;
	}
	@Override
	public int getPage() {
		return page;
	}
	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	@Override
	public int getPageSize() {
		return this.pageSize;
	}
}
