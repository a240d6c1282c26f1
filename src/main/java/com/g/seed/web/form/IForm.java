package com.g.seed.web.form;

import com.g.seed.web.service.Enctype;
import com.g.seed.web.service.HttpMethod;

/** A request: its fields are the parameters, sent to getAction() under the service's base URL. */
public interface IForm {
	String getAction();

	Enctype getEnctype();

	HttpMethod getMethod();
}
