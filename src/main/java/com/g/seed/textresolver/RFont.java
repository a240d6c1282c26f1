package com.g.seed.textresolver;

import java.util.List;

import org.dom4j.Element;

/** &lt;font color=".." ...&gt;: kept as an HTML font tag around its rendered content. */
public class RFont extends Resolver {

	@Override
	public String exe(Element e, int elemIdx, List<RenderItem> menuItem) {
		return GText.html(e);
	}
}
