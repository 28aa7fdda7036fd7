/*
 * Converts a JsonElement into T, given the target Type and a deserialization context.
 */
package com.telrito.common.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
 
  T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException;
}
