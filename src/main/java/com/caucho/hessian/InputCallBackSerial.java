/*
 * Declares the hooks an input-side stream gives its deserializer: object and class resolution
 * (including proxy classes by interface names), a pushed and popped deserializer frame that also
 * carries field values, and reset. It mirrors OutputCallBackSerial.
 */
package com.caucho.hessian;

import com.caucho.hessian.io.Deserializer;

import java.io.IOException;

public interface InputCallBackSerial {

    public Object resolveObject(Object obj) throws IOException;

    public boolean isResolveObject();

    public Class<?> resolveClass0(Class<?> desc) throws IOException, ClassNotFoundException;

    public Class<?> resolveProxyClass0(String[] interfaces) throws IOException, ClassNotFoundException;

    void pushCurrentDeserializer(Deserializer deserializer, Object obj, Object[] fields, boolean forName, boolean withEnd);

    public Object popCurrentDeserializer();

    void reset();
}
