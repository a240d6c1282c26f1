package com.g.seed.textresolver;

import java.util.List;

import org.dom4j.Element;

/**
 * &lt;if test=".."&gt;: the test is true when it reads "true". With &lt;true&gt;/&lt;false&gt;
 * children the matching one is rendered; without them the content shows only when true.
 */
public class RIf extends Resolver {

	@Override
	public String exe(Element e, int elemIdx, List<RenderItem> menuItem) {
		String test = String.valueOf(Boolean.parseBoolean(String.valueOf(e.attributeValue("test")).trim()));
		if (e.element("true") == null && e.element("false") == null) {
			return test.equals("true") ? GText.content(e) : "";
		}
		Element branch = e.element(test);
		return branch == null ? "" : new RBase().exe(branch, elemIdx, menuItem);
	}
}
