/*
 * Lets a deserializer convert a JsonElement into a value of a given Type.
 */
package com.telrito.common.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {

  <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
