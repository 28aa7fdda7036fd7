/*
 * Declares read-only access to an HTTP request's host, URI, headers, text forms and body bytes, as
 * CHttpRequest provides over a Netty request.
 */
package com.telrito.common.nio.ws.cell;

import cell.CellIntf;

import java.util.List;

public interface IHttpRequest extends CellIntf {
  public String getHost();

  public String getUri();

  public String get(String key);

  public Integer getInt(String key);

  public List<String> getAllAsString(String key);

  public int headerSize();

  public boolean isHeaderEmpty();

  public String getString();

  public String getHeaderString();

  public byte[] getContentBytes();
}
