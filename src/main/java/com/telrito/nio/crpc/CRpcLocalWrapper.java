package com.telrito.nio.crpc;

/**
 * directly access one local class's public api, to replace NO-cross-JVM RPC calling.
 *
 * @param <T> API interface or class
 */
public class CRpcLocalWrapper<T> extends CRpcClientWrapper<T> {

  T _localIntf;

  public CRpcLocalWrapper(T localIntf) {
    _localIntf = localIntf;
    this.OnConnected(_localIntf);
  }

  @Override
  public T getIntf(boolean retry) {
    return _localIntf;
  }

  @Override
  public void resetIntf() {
    // do nothing
  }

  @Override
  public CRpcAdapter getAdapter() {
    return null;
  }
}
