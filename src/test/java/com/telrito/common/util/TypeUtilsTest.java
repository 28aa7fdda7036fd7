/*
 * Checks that TypeUtils.cast turns the string "12" into Integer 12, both for the boxed Integer
 * target and for the primitive int target.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TypeUtilsTest {

	@Test
	public void castConvertsThroughTheRegisteredConverters() {
		assertEquals(Integer.valueOf(12), TypeUtils.cast("12", Integer.class, false, null));
		assertEquals(Integer.valueOf(12), TypeUtils.cast("12", int.class, false, null));
	}
}
