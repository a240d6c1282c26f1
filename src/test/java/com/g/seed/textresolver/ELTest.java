/*
 * Fills ${…} placeholders from a Params built over a Bill, plus extra put values. Dotted paths
 * walk the object's fields, and each $Processor suffix (with its $ arguments) passes the value on
 * through a named processor.
 */
package com.g.seed.textresolver;

import static org.junit.Assert.assertEquals;

import com.g.seed.autowired.Params;

import org.junit.Test;

public class ELTest {

	static class Owner {
		String name = "Ann";
	}

	static class Bill {
		Owner owner = new Owner();
		/**
		 * ProcessorDecimal$2 rounds 12.345 to "12.35".
		 */
		Double amount = 12.345;
		String phone = "13800138000";
	}

	@Test
	public void dottedPathsAndProcessorChains() {
		Params p = new Params(new Bill());
		// An empty value, used to show ProcessorTry's fallback.
		p.put("empty", "");
		EL el = new EL(p);
		assertEquals("to Ann: 12.35", el.exe("to ${owner.name}: ${amount$ProcessorDecimal$2}"));
		// The phone is split 3-4-4 as "138 0013 8000". ProcessorTry$- turns the empty value into
		// "-", and a key with no value gives an empty string.
		assertEquals("138 0013 8000|-|", el.exe("${phone$ProcessorPhone}|${empty$ProcessorTry$-}|${missing}"));
		// the first processor's value goes to the next one
		assertEquals("12.3", el.exe("${amount$ProcessorTry$0$ProcessorDecimal$1}"));
	}
}
