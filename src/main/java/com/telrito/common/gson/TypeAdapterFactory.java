/*
 * Factories produce a TypeAdapter from a Gson and a type token, and a default overload accepts a
 * raw Class.
 */
package com.telrito.common.gson;

import com.telrito.common.reflect.TypeToken;

public interface TypeAdapterFactory {
  
  <T> TypeAdapter<T> create(Gson gson,TypeToken<T> type);

  @SuppressWarnings("unchecked")
  default <T> TypeAdapter<T> create(Gson gson,Class<T> rawType) {
    return (TypeAdapter<T>) create(gson,TypeToken.get((Class)rawType));
  }
}
