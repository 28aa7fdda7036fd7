/*
 * Single-method contract that returns the list of classes a search collected.
 */
package com.telrito.common.util.classfind;

import java.util.List;

public interface ClassesFinder {
	public List<Class<?>> find();
}
