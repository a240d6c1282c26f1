package com.g.seed.util;

public class MT {
	public static final String clear_activity = "clear_activity";
}
