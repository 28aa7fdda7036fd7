/*
 * Produces a new instance of T for the requested reflective Type.
 */
package com.telrito.common.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
    T createInstance(Type type);

}
