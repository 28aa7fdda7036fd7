package com.telrito.lightrmi.handler.io;

public interface IProtocolFilter {

    /**
     * 对要发送的消息进行前期处理
     *
     * @param obj
     */
    public Object prepareWrite(Object obj);

    /**
     * 对要接收的消息进行前期处理
     *
     * @param rev
     */
    public Object prepareRead(Object rev);

    /**
     * Tells callers whether this filter compresses. DefaultFilter returns false.
     */
    public boolean isCompressed();

}
