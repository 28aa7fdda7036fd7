/*
 * Adapts a Netty FullHttpRequest to the IHttpRequest cell interface by forwarding each accessor to
 * the wrapped request, its header set or its content buffer.
 */
package com.telrito.common.nio.ws.cell;

import bap.cells.BasicCell;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;

import java.util.List;

public class CHttpRequest extends BasicCell implements IHttpRequest {

  /**
   * Marked transient, so Java serialization does not write the request and a deserialized copy
   * holds null here.
   */
  transient FullHttpRequest req;

  public CHttpRequest(FullHttpRequest req) {
    super();
    this.req = req;

  }

  @Override
  public String getUri() {
    return req.uri();
  }

  @Override
  public String getHost() {
    return HttpHeaders.getHost(req);
  }

  @Override
  public String get(String key) {

    return req.headers().get(key);
  }

  @Override
  public int headerSize() {
    return req.headers().size();
  }

  @Override
  public boolean isHeaderEmpty() {
    return req.headers().isEmpty();
  }

  @Override
  public String getString() {
    return req + "";
  }

  @Override
  public String getHeaderString() {
    return req.headers() + "";
  }

  @Override
  public byte[] getContentBytes() {
    // ByteBufUtil.getBytes copies the readable bytes without moving the buffer's reader index, so
    // repeated calls return the same body.
    return io.netty.buffer.ByteBufUtil.getBytes(req.content());
  }

  @Override
  public Integer getInt(String key) {
    return req.headers().getInt(key);
  }

  @Override
  public List<String> getAllAsString(String key) {
    return req.headers().getAllAsString(key);
  }

}
