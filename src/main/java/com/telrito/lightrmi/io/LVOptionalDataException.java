package com.telrito.lightrmi.io;

import java.io.ObjectStreamException;

public class LVOptionalDataException extends ObjectStreamException {
    private static final long serialVersionUID = -8011121865681257820L;

    /**
     * Some primitive data of the given length can be read, so eof is false.
     */
    LVOptionalDataException(int len) {
        eof = false;
        length = len;
    }

    /**
     * No data bytes can be read, and end tells whether the end of the data was reached.
     */
    LVOptionalDataException(boolean end) {
        length = 0;
        eof = end;
    }

    /**
     * Set to true if the end of data has been reached.
     */
    public boolean eof;

    /**
     * Number of bytes readable without reading an object.
     */
    public int length;
}
