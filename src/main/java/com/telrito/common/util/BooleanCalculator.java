/*
 * Serializable callback that tests one value of type T and returns true or false.
 */
package com.telrito.common.util;

import java.io.Serializable;

public interface BooleanCalculator<T> extends Serializable {
	boolean calValue(T value);
}
