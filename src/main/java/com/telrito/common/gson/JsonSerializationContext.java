/*
 * Turns an object into a JsonElement, with or without an explicit source Type.
 */
package com.telrito.common.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {

 JsonElement serialize(Object src,Type typeOfSrc);
  JsonElement serialize(Object src);
}
