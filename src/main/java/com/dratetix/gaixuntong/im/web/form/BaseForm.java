/*
 * Base for request forms that defaults each subclass to a URL-encoded POST, so subclasses supply
 * only getAction and their fields.
 */
package com.dratetix.gaixuntong.im.web.form;

import com.g.seed.web.form.IForm;
import com.g.seed.web.service.Enctype;
import com.g.seed.web.service.HttpMethod;

public abstract class BaseForm implements IForm{

	@Override
	public Enctype getEnctype() {
		return Enctype.urlencoded;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.POST;
	}

}
