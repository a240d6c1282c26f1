/*
 * Checks Messager's routing. A receiver built with a name gets only messages of that name, and one
 * built with a null name gets every message. Each receive appends to its owner list the message
 * name, the plain payload and the "k" entry.
 */
package com.g.seed.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MessagerTest {

	/**
	 * The owner list passed to the constructor comes back from owner(), where each received
	 * message is recorded.
	 */
	static class Rec extends Messager.MReceiver<List<String>> {
		Rec(List<String> owner, String name) {
			super(owner, name);
		}

		@Override
		public void receive(String name, Messager.Data data) {
			// For a String payload, get() gives the string and get("k") gives null. For a Data
			// built with put("k", …), it is the other way round.
			owner().add(name + "=" + data.get() + "/" + data.get("k"));
		}
	}

	@Test
	public void namedReceiverGetsItsMessageAndNullNameGetsAll() {
		List<String> named = new ArrayList<String>();
		List<String> all = new ArrayList<String>();
		Messager m = Messager.getInstance();
		m.putReceiver(new Rec(named, "updateSignName"));
		// A null name registers this receiver for every message.
		m.putReceiver(new Rec(all, null));
		m.send("updateSignName", "hi");
		m.send("register_success", new Messager.Data().put("k", "v"));
		// The named receiver saw only "updateSignName", with "hi" as its plain payload.
		assertEquals("[updateSignName=hi/null]", named.toString());
		// The catch-all receiver saw both messages in send order.
		assertEquals("[updateSignName=hi/null, register_success=null/v]", all.toString());
	}
}
