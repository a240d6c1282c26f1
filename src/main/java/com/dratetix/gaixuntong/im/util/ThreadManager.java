/*
 * Hands out one lazily created executor; synchronization stops concurrent first calls from making
 * two pools.
 */
package com.dratetix.gaixuntong.im.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台线程池, shared by the whole app. */
public class ThreadManager {

	private static ExecutorService sPool;

	public static synchronized ExecutorService getPool() {
		if (sPool == null) {
			// One thread per processor, never fewer than two.
			sPool = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
		}
		return sPool;
	}
}
