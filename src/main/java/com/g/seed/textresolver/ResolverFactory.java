/*
 * Maps an element name to a Resolver: "if", "font", or "true"/"false"; any other name gives null.
 */
package com.g.seed.textresolver;

public class ResolverFactory {
	public static Resolver create(String elementName) {
		return elementName.equals("if") ? new RIf() : elementName
				.equals("font") ? new RFont() : (elementName.equals("false") || elementName
				.equals("true")) ? new RBase() : null;
	}
}
