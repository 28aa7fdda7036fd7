/*
 * Declares what a channel cell offers: naming its channel by hash code or long key, writing and
 * flushing messages, binary data or text frames, disconnecting, and reporting its state and
 * endpoint addresses.
 */
package com.telrito.common.nio.ws.cell;

import cell.CellIntf;

import java.net.SocketAddress;

public interface IChannelContextCell extends CellIntf {
  public int getChannelHashCode();

  public String getChannelLongKey();

  public void sendBinary(byte[] bytes) throws Exception;

  public void flush();

  public void disconnect();

  public void write(Object msgObj);

  public void writeAndFlush(Object msgObj);

  public void writeAndFlushTextFrame(String msgText);

  public boolean isOpen();

  public boolean isActive();

  public SocketAddress remoteAddress();

  public SocketAddress localAddress();

}
