/*
 * Replaces "@{type:name}" tags with values from SrcDynamicAccess and supports the string, integer
 * and drawableID types.
 */
package com.g.seed.textresolver;

import com.g.seed.util.SrcDynamicAccess;

/**
 * 资源访问器
 * 1.string
 * 2.integer
 * 3.drawableID
 */
public class ResourceAccess {
	public static final AreaSearcher.Area area = new AreaSearcher.Area("@{", "}");
	private AreaSearcher areaSearcher = new AreaSearcher();

	/**
	 * When isEndAfterBreak is true the whole result is rescanned, so tags inside substituted
	 * values are expanded too. When it is false, only the text after the inserted value is
	 * searched further, and the value is kept exactly as produced.
	 */
	private String resolveResources(String str, boolean isEndAfterBreak) {
		AreaSearcher.AreaInfo ai = areaSearcher.findArea(str, area);
		if (ai != null) {
			String content = String.valueOf(analyzeTagContent(ai.content));
			String replace = str.replace(ai.areaFull, content);
			if (isEndAfterBreak) {
				replace = resolveResources(replace, isEndAfterBreak);
			} else {
				String front = replace.substring(0,
						ai.startIdx + content.length());
				String end = replace.substring(ai.startIdx + content.length());
				end = resolveResources(end, isEndAfterBreak);
				replace = front + end;

			}
			return replace;

		}
		return str;
	}

	public String exe(String string, boolean isEndAfterbreak) {
		return resolveResources(string, isEndAfterbreak);
	}

	/**
	 * Only the first two ':'-separated parts are used; an unknown type throws.
	 */
	public Object analyzeTagContent(String content) {
		String[] vs2 = content.split(":");
		if ("string".equals(vs2[0])) {
			return SrcDynamicAccess.getString(vs2[1]);
		}

		if ("integer".equals(vs2[0])) {
			return SrcDynamicAccess.getInteger(vs2[1]);
		}

		if ("drawableID".equals(vs2[0])) {
			return SrcDynamicAccess.getDrawableIdx(vs2[1]);
		}
		throw new RuntimeException("unsupport resource type:" + vs2[0]);
	}
}
