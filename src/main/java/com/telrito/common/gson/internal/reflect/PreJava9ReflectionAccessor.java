/*
 * Implements makeAccessible by calling setAccessible(true) on the given field, method or
 * constructor.
 */
package com.telrito.common.gson.internal.reflect;

import java.lang.reflect.AccessibleObject;

@SuppressWarnings("unused")
final class PreJava9ReflectionAccessor extends ReflectionAccessor {
  @Override public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
