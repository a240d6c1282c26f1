/*
 * Computes how far a reference time is from the variable's time in one calendar unit. exe turns
 * both into milliseconds and walks the unit list from year down to the requested unit, comparing
 * one Calendar field at a time. The nested DateElement pairs each tag with its field and reads it
 * through the one Calendar the outer instance holds. The get lookup and the advanced and comp
 * methods size each unit by chaining it to the next smaller one.
 */
package com.g.seed.textresolver.elprocessor;

import com.g.seed.textresolver.EL;
import com.g.seed.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * ${var$ProcessorComputeDate$referenceDay$tag}，得到referenceDay与var在tag单位上相差多少（referenceDay可为now），
 * 更高的单位不同时返回Integer.MAX_VALUE<br>
 * 标记允许ms，ss，mm，HH，dd，MM，yyyy
 */
public class ProcessorComputeDate extends BaseProcessor {

	/**
	 * Shared by every DateElement; each read clears it and sets the time first, so nothing carries
	 * over between reads.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Ordered from the smallest unit to the largest; exe walks it backwards and get relies on
	 * index offsets, so the order matters.
	 */
	private List<DateElement> dateElements = new ArrayList<ProcessorComputeDate.DateElement>();

	public ProcessorComputeDate(EL el) {
		super(el);
		dateElements.add(new DateElement("ms", Calendar.MILLISECOND));
		dateElements.add(new DateElement("ss", Calendar.SECOND));
		dateElements.add(new DateElement("mm", Calendar.MINUTE));
		dateElements.add(new DateElement("HH", Calendar.HOUR_OF_DAY));
		dateElements.add(new DateElement("dd", Calendar.DAY_OF_MONTH));
		dateElements.add(new DateElement("MM", Calendar.MONTH));
		dateElements.add(new DateElement("yyyy", Calendar.YEAR));
	}

	@Override
	public Object exe(String varName, Object value, String[] params) {
		if (value == null) {
			value = el.eval(varName);
		}
		// params[0] is the reference day and params[1] the unit tag; with fewer than two
		// parameters this throws ArrayIndexOutOfBoundsException.
		String tag = params[1].trim();
		String referenceDay = params[0];
		if (referenceDay.equals("now")) {
			referenceDay = String.valueOf(System.currentTimeMillis());
		}

		long right = Long.parseLong(Util.toJavaTime(referenceDay));
		long left = Long.parseLong(Util.toJavaTime(value.toString()));

		// Example with tag dd, the variable on day 5 and the reference on day 8 of the same month
		// and year: yyyy and MM match, so the result is 8 - 5 = 3; had the months differed, MM
		// would have returned Integer.MAX_VALUE before dd was reached.
		for (int i = dateElements.size() - 1; i >= 0; i--) {
			DateElement de = dateElements.get(i);
			if (de.tag.equals(tag)) {
				return de.get(right) - de.get(left);
			} else {
				if (de.get(right) != de.get(left)) {
					return Integer.MAX_VALUE;
				}
			}
		}

		throw new RuntimeException("tag:" + tag + "not found");
	}

	/**
	 * Finds the element with the tag and returns the one offset positions away in list order; comp
	 * passes -1 to get the next smaller unit.
	 */
	DateElement get(String tag, int offset) {
		for (int i = 0; i < dateElements.size(); i++) {
			if (dateElements.get(i).tag.equals(tag)) {
				return dateElements.get(i + offset);
			}
		}
		throw new RuntimeException("tag not found: " + tag);
	};

	class DateElement {
		String tag;
		int field;
		/**
		 * Added to the field's actual maximum in advanced so the result counts the values the
		 * field can take: 999 + 1 = 1000 for ms, 11 + 1 = 12 for MM, but 31 + 0 = 31 for dd, since
		 * DAY_OF_MONTH starts at 1.
		 */
		int offset = 1;

		public DateElement(String tag, int field) {
			this.tag = tag;
			this.field = field;
			if (tag.equals("dd")) {
				offset = 0;
			}
		}

		int advanced(long date) {
			calendar.clear();
			calendar.setTimeInMillis(date);
			return calendar.getActualMaximum(field) + offset;
		}

		int get(long date) {
			calendar.clear();
			calendar.setTimeInMillis(date);
			return calendar.get(field);
		}

		/**
		 * Multiplies the unit's count by comp of the next smaller unit down to ms, e.g. ss gives
		 * 60 × 1000 = 60000.
		 */
		long comp(long date) {
			int advanced = advanced(date);
			return tag.equals("ms") ? advanced : advanced
					* ProcessorComputeDate.this.get(tag, -1).comp(date);
		}
	}
}
