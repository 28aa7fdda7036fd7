/*
 * Declares one method that builds an object for an API class from a URL string.
 */
package com.caucho.services.client;

import java.net.MalformedURLException;

public interface ServiceProxyFactory
{
  public Object create(Class<?> api,
                       String urlName)
    throws MalformedURLException;
}
