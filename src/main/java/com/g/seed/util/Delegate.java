/*
 * Callback with one no-argument method that returns a value of the chosen type.
 */
package com.g.seed.util;

public interface Delegate<ReturnType> {

	public ReturnType invoke();

}
