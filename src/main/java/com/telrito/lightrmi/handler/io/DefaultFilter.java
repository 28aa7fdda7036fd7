/*
 * Pass-through protocol filter: messages leave and arrive unchanged, and it reports no
 * compression.
 */
package com.telrito.lightrmi.handler.io;

public class DefaultFilter implements IProtocolFilter {

    @Override
    public Object prepareWrite(Object message) {
        return message;
    }

    @Override
    public Object prepareRead(Object obj) {
        return obj;
    }

    @Override
    public boolean isCompressed() {
        return false;
    }

}
