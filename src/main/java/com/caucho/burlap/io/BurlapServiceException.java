/*
 * Burlap-flavoured service exception whose constructors add no behaviour, passing message, code
 * and detail unchanged to HessianServiceException.
 */
package com.caucho.burlap.io;

import com.caucho.hessian.io.HessianServiceException;

/**
 * Exception for a Burlap-specific exception.
 */
public class BurlapServiceException extends HessianServiceException {
  private static final long serialVersionUID = -4897155737433775361L;

  public BurlapServiceException()
  {
  }

  public BurlapServiceException(String message, String code, Object detail)
  {
    super(message, code, detail);
  }
}
