/*
 * Converts a T value into a JsonElement, given its Type and a serialization context.
 */
package com.telrito.common.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {

  JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
