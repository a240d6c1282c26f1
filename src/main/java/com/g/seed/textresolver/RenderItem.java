package com.g.seed.textresolver;

import org.dom4j.Node;

/** One rendered child of an element: the node and the text it gave. */
public class RenderItem {
	final Node node;
	final String text;

	public RenderItem(Node node, String text) {
		this.node = node;
		this.text = text;
	}
}
