package com.telrito.nio.crpc;

/**
 * Handler for errors raised while invoking a remote call.
 */
public interface CRpcErrorHandler {
  /**
   * on any invoke exception, this method will be called, you can test client health and try to reconnect <br/>
   * @return return not null to cancel throwing the error
   */
  Object handleError(Throwable err) throws Exception;
}
