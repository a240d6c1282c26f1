/*
 * Checks PriceEditText after init(2, 200, listener). Each edit that breaks a limit is undone, and
 * the listener is given the value as it stands after each accepted change. Text is typed by
 * appending to the field's Editable.
 */
package com.dratetix.gaixuntong.im.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The red-envelope amount field: two decimals at most, 200 at most, one '.'. */
@RunWith(RobolectricTestRunner.class)
public class PriceEditTextTest {

	private PriceEditText edit;
	/**
	 * Collects every value the listener reports, and the tests read the last one.
	 */
	private final List<String> completed = new ArrayList<String>();

	@Before
	public void setUp() {
		edit = new PriceEditText(RuntimeEnvironment.getApplication());
		// At most 2 decimals and a maximum of 200.
		edit.init(2, 200, new PriceEditText.InputCompleteListener() {
			@Override
			public void InputComplete(String value) {
				completed.add(value);
			}
		});
	}

	private void type(String text) {
		// Appending to the Editable runs the field's own text watchers, just as typing does.
		edit.getText().append(text);
	}

	@Test
	public void acceptsAmountWithinLimits() {
		type("12.5");
		assertEquals("12.5", edit.getText().toString());
		assertEquals("12.5", completed.get(completed.size() - 1));
	}

	@Test
	public void rollsBackAThirdDecimal() {
		type("12.34");
		type("5");
		// "12.345" would have three decimals, so the "5" is undone.
		assertEquals("12.34", edit.getText().toString());
	}

	@Test
	public void rollsBackAboveMaximum() {
		type("200");
		type("1");
		assertEquals("200", edit.getText().toString());
		// changeMax raises the limit to 5000, so "2001" is then accepted.
		edit.changeMax(5000);
		type("1");
		assertEquals("2001", edit.getText().toString());
	}

	@Test
	public void rollsBackASecondDot() {
		type("1.2");
		type(".");
		assertEquals("1.2", edit.getText().toString());
	}

	@Test
	public void loneDotOrEmptyCompletesWithZero() {
		type(".");
		// A lone "." stays in the field, but the value reported for it is "0".
		assertEquals(".", edit.getText().toString());
		assertEquals("0", completed.get(completed.size() - 1));
		edit.setText("");
		// Clearing the field also reports "0".
		assertEquals("0", completed.get(completed.size() - 1));
	}
}
