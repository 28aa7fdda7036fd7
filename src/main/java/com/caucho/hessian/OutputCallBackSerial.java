/*
 * Hooks registered with CallBackSerializerOutput through setObjectOutputCallBack and implemented
 * by HessianObjectOutputStream: object replacement, class annotation, PutField creation, reset,
 * and a stack of serializer frames consumed by a class's own write code.
 */
package com.caucho.hessian;

import com.caucho.hessian.io.Serializer;

import java.io.IOException;
import java.io.ObjectOutputStream;

public interface OutputCallBackSerial {
    public Object replaceObject(Object obj) throws IOException;

    public boolean isReplaceObject();

    public ObjectOutputStream.PutField putFields() throws IOException;

    public void annotateClass0(Class<?> desc) throws IOException;

    void pushCurrentSerializer(Serializer serializer, Object obj, boolean forName, boolean withEnd);

    public Object popCurrentSerializer();

    void reset() throws IOException;

}
