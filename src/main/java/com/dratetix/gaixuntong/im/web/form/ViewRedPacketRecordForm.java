/*
 * Pageable form for redEnvelope/personal/viewLog. It defaults to page 1, 10 per page and received
 * packets, and fills the token and stored user id at construction.
 */
package com.dratetix.gaixuntong.im.web.form;

import android.content.Context;

import com.g.seed.web.Component;
import com.g.seed.web.Encrypt;
import com.g.seed.web.form.PageableForm;
import com.dratetix.gaixuntong.im.sp.UserSp;

public class ViewRedPacketRecordForm extends BaseForm implements PageableForm{

	@Encrypt
	public String userId;
	public String year;
	public int page = 1;
	public int pageSize = 10;
	public RPType type = RPType.receive; 
	
	@Component
	TokenInfo tokenInfo;

	public ViewRedPacketRecordForm(Context ct) {
		super();
		tokenInfo = new TokenInfo(ct);
		userId =  UserSp.getInstance(ct).getUserId("");
	}
	
	/**
	 * Runs the one-argument constructor first, then overrides year, paging and type.
	 */
	public ViewRedPacketRecordForm(Context ct,String year,int page, int pageSize, RPType type) {
		this(ct);
		this.year = year;
		this.page = page;
		this.pageSize = pageSize;
		this.type = type;
	}

	/**
	 * Sent or received filter whose toString yields the numeric code, so send becomes "1" and
	 * receive becomes "2".
	 */
	public enum RPType {
		send(1),
		receive(2);

		int value;

		RPType(int t) {
			this.value = t;
		}
		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}

	@Override
	public String getAction() {
		return "redEnvelope/personal/viewLog";
	}

	@Override
	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public int getPage() {
		return this.page;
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
