/*
 * Extends the NIO owner contract with a hook that receives decode failures along with the channel
 * context and the parsed header.
 */
package com.telrito.nio.crpc;

import com.telrito.common.nio.CNioHeader;
import com.telrito.common.nio.CNioOwnerIntf;

import io.netty.channel.ChannelHandlerContext;

public interface CRpcOwnerIntf extends CNioOwnerIntf {

  /**
   * 处理reqID, 用于服务返回异常
   */
  public void handleDecodePayloadError(ChannelHandlerContext ctx, CNioHeader header, Throwable err) throws Exception;

}
