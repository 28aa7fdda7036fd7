/*
 * Callback interface that receives an object of type T through postDeserialize.
 */
package com.telrito.common.gson.extra.interceptors;

public interface JsonPostDeserializer<T> {

  void postDeserialize(T t);
}
