package com.caucho.services.message;

import java.util.HashMap;

/**
 * An active interface used internally to send messages to various
 * protocols.
 */
public interface MessageSender {
  /**
   * Headers are passed separately from the message body; any delivery failure surfaces as
   * MessageServiceException.
   */
  public void send(HashMap<?,?> headers, 
		    Object msg)
    throws MessageServiceException;
}
