/*
 * Finds delimited regions such as "%{...}" and "@{...}" in a string, taking nesting among the
 * registered areas into account. findArea pairs the first opener with the closer that findEnd
 * returns, and findWord locates a character lying outside every open region. LogicControl and
 * ResourceAccess use these to pull out their tags.
 */
package com.g.seed.textresolver;

import java.util.ArrayList;
import java.util.List;

public class AreaSearcher {
	private List<Area> areas = new ArrayList<Area>();

	public AreaSearcher() {
		areas.add(EL.area);
		areas.add(ResourceAccess.area);
		areas.add(LogicControl.area);

	}

	/**
	 * Returns null when the opener is absent or never closed; the result spans startIdx to endIdx
	 * inclusive, because findEnd returns the index of the closing character itself.
	 */
	public AreaInfo findArea(String string, Area area) {
		int startIdx = string.indexOf(area.start);
		AreaInfo info = null;
		int endIdx = -1;
		if (-1 != startIdx) {
			endIdx = findEnd(string, area);
			if (-1 != endIdx) {
				info = new AreaInfo(area, startIdx, endIdx, string.substring(
						startIdx, endIdx + 1));
			}
		}
		return info;
	}

	public int findEnd(String string, Area area) {
		return findEnd(string, area.start, area.end);
	}

	/**
	 * @描述(details) 获取匹配
	 */
	public int findEnd(String string, String start, String end) {
		// Each opener of an area sharing this closer raises currDepth, and depth records the level
		// of the first opener equal to start; a closer seen at that level is the answer. For
		// "%{a@{b}c}" the "%{" sets depth 1, "@{" raises it to 2, the '}' at 6 drops it to 1 and
		// the '}' at 8 is returned.
		int depth = -1;
		int currDepth = 0;
		List<Area> sAreas = getSAreas(end);
		char[] carr = string.toCharArray();
		for (int i = 0; i < carr.length; i++) {
			for (int j = 0; j < sAreas.size(); j++) {
				Area area = sAreas.get(j);
				char[] newCC = new char[area.start.length()];
				int endi = i + newCC.length;
				// An opener is recognised only when at least one character follows it.
				if (endi < string.length()) {
					string.getChars(i, endi, newCC, 0);
					if (area.start.equals(new String(newCC))) {
						currDepth++;
						if (start.equals(area.start) && depth == -1) {
							depth = currDepth;
						}
					}
				}

			}
			// end is compared with a single character, so only one-character closers can ever
			// match.
			if (this.charToString(carr[i]).equals(end)) {
				if (currDepth == depth) {
					return i;
				} else if (currDepth > 0) {
					currDepth--;
				}
			}

		}

		return -1;
	}

	public int findWord(String string, String word) {
		// openedAreas keeps the regions entered so far, in order; a closer removes the earliest
		// open area it matches together with every area opened after it. For "@{string:x}:y" and
		// ':' the inner ':' is skipped and 11 is returned.
		List<Area> openedAreas = new ArrayList<AreaSearcher.Area>();
		char[] carr = string.toCharArray();
		int lastCloseIndex = 0;
		for (int i = 0; i < carr.length; i++) {
			for (Area area : areas) {
				char[] newCC = new char[area.start.length()];
				int endi = i + newCC.length;
				if (endi < string.length()) {
					string.getChars(i, endi, newCC, 0);
					if (area.start.equals(new String(newCC))) {
						openedAreas.add(area);
					}
				}
			}

			String currString = this.charToString(carr[i]);
			for (Area openedArea : openedAreas) {
				if (currString.equals(openedArea.end)) {
					int posi = openedAreas.indexOf(openedArea);
					while (openedAreas.size() > posi) {
						openedAreas.remove(posi);
						lastCloseIndex = i;
					}
					break;
				}
			}

			if (openedAreas.isEmpty() && currString.equals(word)) {
				return i;
			}

			// If regions are still open at the last character, this falls back to a plain search
			// starting from the last closing position.
			if (!openedAreas.isEmpty() && i + 1 == carr.length) {
				/**如果到达结尾仍然没有跳出视线,往回看*/
				i = string.indexOf(word, lastCloseIndex);
				return i;
			}

		}

		return -1;
	}

	List<Area> getSAreas(String e) {
		List<Area> result = new ArrayList<Area>();
		for (Area area : areas) {
			if (area.end.equals(e)) {
				result.add(area);
			}
		}
		return result;

	}

	private String charToString(char... chars) {
		return new String(chars);
	}

	static class Area {
		String start;
		String end;

		public Area(String start, String end) {
			this.start = start;
			this.end = end;
		}

	}

	static class AreaInfo {
		Area area;
		int startIdx;
		int endIdx;
		String areaFull;
		String content;

		public AreaInfo(Area area, int startIdx, int endIdx, String areaFull) {
			super();
			this.area = area;
			this.startIdx = startIdx;
			this.endIdx = endIdx;
			this.areaFull = areaFull;
			this.content = areaFull.substring(area.start.length(),
					areaFull.length() - area.end.length());
		}

	}

}
