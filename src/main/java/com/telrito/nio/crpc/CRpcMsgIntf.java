/*
 * Serializable message whose request id CRpcCodec.writeHeader copies into each header.
 */
package com.telrito.nio.crpc;

import java.io.Serializable;

public interface CRpcMsgIntf extends Serializable {

  public long getReqID();

}
