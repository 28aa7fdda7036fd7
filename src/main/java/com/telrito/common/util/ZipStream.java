/*
 * Serializable carrier that stores bytes compressed by ToolUtilities.zipBytes and decompresses
 * them on demand.
 */
package com.telrito.common.util;

import java.io.IOException;
import java.io.Serializable;

public class ZipStream implements Serializable {
    private static final long serialVersionUID = -6621754311184415328L;

    byte[] _zipBytes;
    byte[] _cachedOrgBytes;

    public ZipStream(byte[] orgBytes) throws IOException {
        _zipBytes = ToolUtilities.zipBytes(orgBytes);
    }

    public byte[] getZipBytes() {
        return _zipBytes;
    }

    /**
     * Unzips on the first call and caches the result, and synchronized stops two first calls from
     * both decompressing. Every caller gets the same array, and because the cache is not
     * transient, serialization writes it too.
     */
    public synchronized byte[] getBytes() throws Exception {
        if (_cachedOrgBytes == null) {
            _cachedOrgBytes = ToolUtilities.unzipByte(_zipBytes);
        }
        return _cachedOrgBytes;
    }
}
