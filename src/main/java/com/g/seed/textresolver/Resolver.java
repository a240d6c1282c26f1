/*
 * Abstract renderer that turns a dom4j Element, its index and its items into text.
 */
package com.g.seed.textresolver;

import java.util.List;

import org.dom4j.Element;

public abstract class Resolver {

	public abstract String exe(Element e, int elemIdx,
			List<RenderItem> menuItem);

}
