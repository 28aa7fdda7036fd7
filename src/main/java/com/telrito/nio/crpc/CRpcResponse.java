/*
 * Reply to one request, matched by reqID; a non-null err marks a failure and takes precedence over
 * result in blockSendRequest. The setters return this so calls can be chained.
 */
package com.telrito.nio.crpc;

public class CRpcResponse implements CRpcMsgIntf {

  private static final long serialVersionUID = -7372457506299215092L;

  long reqID;

  Object result;

  Throwable err;

  public long getReqID() {
    return reqID;
  }

  public CRpcResponse setReqID(long reqID) {
    this.reqID = reqID;
    return this;
  }

  public Object getResult() {
    return result;
  }

  public CRpcResponse setResult(Object result) {
    this.result = result;
    return this;
  }

  public Throwable getErr() {
    return err;
  }

  public CRpcResponse setErr(Throwable err) {
    this.err = err;
    return this;
  }
}
