/*
 * Base parameter store that writes each header onto the wrapped HttpMessage given at construction.
 */
package com.g.seed.web;

import com.g.seed.web.service.IParamPository;

import org.apache.http.HttpMessage;

public abstract class ParamPositoryBase implements IParamPository {
	private HttpMessage httpMessage;

	public ParamPositoryBase(HttpMessage httpMessage) {
		this.httpMessage = httpMessage;
	}

	@Override
	public void addHeader(String name, Object value) {
		// String.valueOf turns a null value into the text "null".
		httpMessage.addHeader(name, String.valueOf(value));
	}

}
