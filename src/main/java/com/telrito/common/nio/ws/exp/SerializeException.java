/*
 * Checked exception whose message names the object that could not be serialized.
 */
package com.telrito.common.nio.ws.exp;

public class SerializeException extends Exception {

  private static final long serialVersionUID = 4435561877400870620L;

  public SerializeException(Object obj) {
    super("Failed to serialize object : " + obj);
  }

}
