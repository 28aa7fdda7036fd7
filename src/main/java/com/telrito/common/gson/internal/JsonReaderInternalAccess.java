/*
 * Declares an abstract reader operation reached through the static INSTANCE field, which stays
 * null until other code assigns an implementation.
 */
package com.telrito.common.gson.internal;

import com.telrito.common.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
  public static JsonReaderInternalAccess INSTANCE;

  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
