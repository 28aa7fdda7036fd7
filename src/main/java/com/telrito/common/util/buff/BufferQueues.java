/*
 * Keeps one process-wide registry that maps a name to a DataBufferQueue, so every caller asking
 * for the same name shares one queue. The three getOrGenerateQueueBuffer overloads funnel into one
 * that creates the queue on the first request for a name. closeQueueBuffer empties and closes a
 * named queue without removing it from the registry.
 */
package com.telrito.common.util.buff;

import com.telrito.common.util.InnerException;
import com.telrito.common.util.Utils;
import com.telrito.common.util.serial.SerializedIntf;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按文件名管理DataBufferQueue.
 * 说明见类DataBufferQueue
 */
public class BufferQueues {
    /**
     * volatile so that the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile BufferQueues queues = null;

    public static BufferQueues getInstance() {
        if (queues == null)
            synchronized (BufferQueues.class) {
                if (queues == null) {
                    queues = new BufferQueues();
                }
            }
        return queues;
    }

    ConcurrentHashMap<String, DataBufferQueue<?>> filenameToQueue = new ConcurrentHashMap<>();

    public <T> DataBufferQueue<T> getOrGenerateQueueBuffer(String fileName, SerializedIntf<T> intf) throws IOException {
        return getOrGenerateQueueBuffer(fileName, false, DataBufferQueue.QUEUEMAXSIZE, intf);
    }

    public <T> DataBufferQueue<T> getOrGenerateQueueBuffer(String fileName, boolean zip, SerializedIntf<T> intf)
            throws IOException {
        return getOrGenerateQueueBuffer(fileName, zip, DataBufferQueue.QUEUEMAXSIZE, intf);
    }

    /**
     * @param fileName
     *                     如果在事DataBufferQueue.DataHomeDir目录下的特定文件夹， 则文件夹名为
     *                     fileName,以File.separator相隔开。
     * @param zip
     *                     是否压缩。
     * @param size
     *                     对象个数
     * @param intf
     *                     序列化器
     * @return
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public <T> DataBufferQueue<T> getOrGenerateQueueBuffer(String fileName, boolean zip, int size,
            SerializedIntf<T> intf) throws IOException {
        Utils.checkNotNull(fileName, "fileName");
        Utils.checkNotNull(intf, "intf");

        try {
            // Only the first call for a name builds the queue; later calls get that same queue
            // whatever zip, size or serializer they pass. The cast is unchecked, so callers using
            // different element types under one name share one queue.
            return (DataBufferQueue<T>) filenameToQueue.computeIfAbsent(fileName, x -> {
                try {
                    return new DataBufferQueue<T>(x, size, intf, zip);
                } catch (IOException e1) {
                    // The mapping function cannot throw a checked exception, so the IOException is
                    // wrapped here and unwrapped below; the map records no entry when creation
                    // fails.
                    throw new InnerException(e1);
                }
            });
        } catch (InnerException e) {
            Throwable t = e.getCause();
            if (t instanceof IOException)
                throw (IOException) t;
            else
                throw e;
        }
    }

    public void closeQueueBuffer(String fileName) {
        Utils.checkNotNull(fileName, "fileName");
        // The entry stays in the map, so a later lookup by this name returns this same closed
        // instance rather than a new one.
        DataBufferQueue<?> b = filenameToQueue.get(fileName);
        if (b != null) {
            b.close();
        }
    }

}
