/*
 * Checked exception that names the remote object that could not be unserialized and carries the
 * underlying cause.
 */
package com.telrito.common.nio.ws.exp;

public class UnserializeException extends Exception {

  private static final long serialVersionUID = 4435561877400870620L;

  public UnserializeException(Object obj, Throwable err) {
    super("Failed to unserialize remote object : " + obj, err);
  }

}
