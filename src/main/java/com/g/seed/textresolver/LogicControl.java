/*
 * Expands "%{switch(...)[...]}" tags. Each tag that AreaSearcher finds is replaced by the text of
 * the matching case, and the string is rescanned until no tag remains. The switch value, the case
 * keys and the resource expansion are all evaluated through the owning TextResolver.
 */
package com.g.seed.textresolver;

public class LogicControl {
	public static final AreaSearcher.Area area = new AreaSearcher.Area("%{", "}");
	private AreaSearcher areaSearcher = new AreaSearcher();
	private TextResolver resolver;

	public LogicControl(TextResolver object) {
		this.resolver = object;
	}

	/**
	 * A null input becomes an empty string, and String.replace substitutes every identical copy of
	 * the tag at once.
	 */
	private String resolveLogic(String str) {
		if (str == null) {
			str = "";
		} else {
			AreaSearcher.AreaInfo ai = areaSearcher.findArea(str, area);
			if (ai != null) {
				String content = String.valueOf(analyzeTagContent(ai.content));
				str = str.replace(ai.areaFull, content);
				str = resolveLogic(str);

			}
		}
		return str;

	}

	public String exe(String str) {
		return resolveLogic(str);
	}

	/**
	 * Expects "switch(value)[key:result,...]". Cases are split on commas, and the first case wins
	 * whose fully executed key equals the resolved value, or whose key is "default". Only the @{}
	 * tags of the winning result are expanded; if no case matches, "" is returned.
	 */
	public Object analyzeTagContent(String content0) {
		String content = content0;
		if (content.startsWith("switch")) {
			int condition2 = content.indexOf(")");
			String value = content.substring(
					"switch(".length(), condition2);
			String switchC = resolver.getValue(value);
			int bodyStart2 = content.indexOf("[") + 1;
			int bodyEnd2 = content.lastIndexOf("]");
			String bodyItems[] = content.substring(bodyStart2, bodyEnd2).split(
					",");
			for (int j = 0; j < bodyItems.length; j++) {
				String s = bodyItems[j];
				int fir = new AreaSearcher().findWord(s, ":");
				if (-1 == fir) {
					throw new RuntimeException("keyword ':' not found");
				}
				String reference = s.substring(0, fir).trim();
				if (switchC.equals(resolver.execute(reference))
						|| reference.equals("default")) {
					String ret = resolver
							.getRaAccess().exe(s.substring(fir + 1), false);
					return ret;
				}
			}
		} else {
			throw new RuntimeException("error: " + content0);
		}

		return "";
	}
}
