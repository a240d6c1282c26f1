package com.g.seed.textresolver;

import java.util.List;

import org.dom4j.Element;

/** &lt;true&gt; / &lt;false&gt;: its content as it is. */
public class RBase extends Resolver {

	@Override
	public String exe(Element e, int elemIdx, List<RenderItem> menuItem) {
		return GText.content(e);
	}
}
