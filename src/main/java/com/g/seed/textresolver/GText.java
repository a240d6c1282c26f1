package com.g.seed.textresolver;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Renders text with markup: &lt;if test="true|false"&gt; (with &lt;true&gt;/&lt;false&gt;
 * branches), &lt;font color=".."&gt; and plain HTML, as a styled CharSequence. Text without
 * markup, or whose markup does not parse, is returned unchanged.
 */
public class GText {
	private final String text;

	public GText(String text) {
		this.text = text;
	}

	public CharSequence exe() {
		if (text == null) {
			return "";
		}
		if (text.indexOf('<') == -1) {
			return text;
		}
		Document doc;
		try {
			doc = DocumentHelper.parseText("<r>" + text + "</r>");
		} catch (DocumentException e) {
			return text;
		}
		return Html.fromHtml(content(doc.getRootElement()));
	}

	/** The rendered children of e, each element through its Resolver, or copied as HTML. */
	static String content(Element e) {
		List<RenderItem> items = new ArrayList<RenderItem>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < e.nodeCount(); i++) {
			Node node = e.node(i);
			String s;
			if (node instanceof Element) {
				Element child = (Element) node;
				Resolver r = ResolverFactory.create(child.getName());
				s = r != null ? r.exe(child, i, items) : html(child);
			} else {
				s = node.asXML();
			}
			items.add(new RenderItem(node, s));
			sb.append(s);
		}
		return sb.toString();
	}

	/** Start tag with its attributes, rendered content, end tag. */
	static String html(Element e) {
		StringBuilder sb = new StringBuilder("<").append(e.getName());
		for (int i = 0; i < e.attributeCount(); i++) {
			sb.append(' ').append(e.attribute(i).getName()).append("=\"").append(e.attribute(i).getValue())
					.append('"');
		}
		return sb.append('>').append(content(e)).append("</").append(e.getName()).append('>').toString();
	}
}
