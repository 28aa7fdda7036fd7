/*
 * Translates a reflected Field into the name string used for it.
 */
package com.telrito.common.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
	String translateName(Field f);
}
