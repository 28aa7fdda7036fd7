package com.telrito.common.util.buff;

import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.Utils;
import com.telrito.common.util.serial.DefaultSerianizedImp;
import com.telrito.common.util.serial.SerializedIntf;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程安全的FIFO队列，内存中放不下的数据保存在文件中，读取是FIFO。
 */
public class DataBufferQueue<E> {

    public static final int QUEUEMAXSIZE = 1024;

    public static final int QUEUEMINSIZE = 512;

    public static final String DataHomeDir = "DataBuffer";

    public static final String DataHomeFile = "DataSave";

    public static final String fileSuffix = ".buffer";

    /**
     * Spill file being read back into memory. It always holds older elements than _saveDiskBuf.
     */
    protected transient DataFile<E> _currentDiskBuf = null;

    /**
     * Spill file being written. Once it exists, every new element goes here and not into memory,
     * so elements stay in FIFO order.
     */
    protected transient volatile DataFile<E> _saveDiskBuf = null;

    /**
     * Ring buffer of elements in memory. Its length is always QUEUEMINSIZE or QUEUEMAXSIZE.
     */
    final Object[] items;

    /**
     * Element already taken out by peek. dequeue returns it before anything else, and size0 counts
     * it.
     */
    E peekObject = null;

    /**
     * Slot of the oldest element in memory. putIndex is the next free slot, and count is how many
     * slots are in use.
     */
    int takeIndex;

    int putIndex;

    int count;
    protected final File saveDataPath;

    protected final SerializedIntf<E> _intf;

    /**
     * Number of the last spill file created. Spill files are named 1.buffer, 2.buffer and so on
     * inside saveDataPath.
     */
    protected int fileNo;
    protected final boolean zip_;

    /** Main lock guarding all access */
    final ReentrantLock lock;

    public final boolean isGZipped() {
        return zip_;
    }

    /** Condition for waiting takes */
    private final Condition notEmpty;

    /**
     * Ring index before i. With 1024 slots, dec(0) is 1023.
     */
    protected final int dec(int i) {
        return ((i == 0 ? items.length : i) - 1);
    }

    protected final boolean itemsFull() {
        return count == items.length;
    }

    /**
     * 返回缓存的数量, 包括内存中和数据文件中的对象
     *
     * @return
     */
    protected int getBufferSize() {
        // Counts memory and both spill files but not peekObject. For example, 1024 in memory plus
        // 300 in a file gives 1324.
        return count + (_currentDiskBuf == null ? 0 : _currentDiskBuf.size())
                + (_saveDiskBuf == null ? 0 : _saveDiskBuf.size());
    }

    protected int size0() {
        return getBufferSize() + (peekObject == null ? 0 : 1);
    }

    // 是否内存为空且文件为空
    protected final boolean bufferIsEmpty() {
        // Counts peekObject as held. take and poll with a timeout wait on this test.
        return peekObject == null && count == 0 && itemsDataFileEmpty(_currentDiskBuf)
                && itemsDataFileEmpty(_saveDiskBuf);
    }

    protected final boolean itemsDataFileEmpty(DataFile<E> diskBuf) {
        return diskBuf == null || diskBuf.isEmpty();
    }

    final E itemAt(int i) {
        return (E) items[i];
    }

    private static void checkNotNull(Object v) {
        if (v == null)
            throw new NullPointerException();
    }

    /**
     * Inserts element at current put position, advances, and signals. Call
     * only when holding lock.
     */
    private void enqueue(E x) {
        final Object[] items = this.items;
        items[putIndex] = x;
        if (++putIndex == items.length)
            putIndex = 0;
        count++;
        // enqueue is the only place that signals notEmpty. Elements written to a spill file wake
        // no waiter.
        notEmpty.signal();
    }

    /**
     * Advances the number before building the name, so the first file is 1.buffer. A number whose
     * file exists, such as one another queue of the same name is using, is skipped.
     */
    private File generateFile() throws IOException {
        File file;
        do {
            fileNo++;
        } while (!(file = new File(saveDataPath, fileNo + fileSuffix)).createNewFile());
        return file;
    }

    /**
     * Extracts element at current take position and advances. Call only when
     * holding lock.
     * 
     * @throws ClassNotFoundException
     */
    private E dequeue() throws IOException, ClassNotFoundException {

        // 对peekObject 的处理
        if (peekObject != null) {
            // A peeked element is older than anything still buffered, so it must be returned
            // first.
            E a = peekObject;
            peekObject = null;
            return a;
        }

        if (count == 0) {
            // The file being read is used up, so close it. If the file being written has data,
            // close it and switch it over for reading. New writes then start a new spill file.
            if (itemsDataFileEmpty(_currentDiskBuf)) {// open new buf File
                if (_currentDiskBuf != null)
                    _currentDiskBuf.close();
                if (_saveDiskBuf == null || _saveDiskBuf.isEmpty()) {
                    _currentDiskBuf = null;
                } else {
                    _saveDiskBuf.close();
                    _currentDiskBuf = _saveDiskBuf;
                    _saveDiskBuf = null;
                }

                if (_currentDiskBuf != null)
                    _currentDiskBuf.openForRead();
                _saveDiskBuf = null;
            }
            if (_currentDiskBuf == null)
                return null;
            // Refills memory from the file until memory is full or the file is drained. A null
            // from get is skipped.
            while (!itemsDataFileEmpty(_currentDiskBuf) && !itemsFull()) { // 加载到内存中

                final E e = _currentDiskBuf.get();
                if (e == null)
                    // 数据不完整或退出
                    continue;
                enqueue(e);
            }

            // A drained file is closed at once, so the next saveData can go straight to memory.
            if (itemsDataFileEmpty(_currentDiskBuf)) {
                _currentDiskBuf.close();
                _currentDiskBuf = null;
            }
            if (count == 0)
                return dequeue();
        }

        return dequeueItems();
    }

    private E dequeueItems() {
        E x = (E) items[takeIndex];
        items[takeIndex] = null;
        if (++takeIndex == items.length)
            takeIndex = 0;
        count--;
        return x;
    }

    /**
     * Deletes item at position removeIndex. Must be called when holding lock.
     *
     * @param removeIndex
     *                position of element to remove
     */
    void removeAt(final int removeIndex) {
        final Object[] items = this.items;
        // Removing the oldest element only moves takeIndex. An interior removal shifts every later
        // element back one slot, up to putIndex.
        if (removeIndex == takeIndex) {
            // removing front item; just advance
            items[takeIndex] = null;
            if (++takeIndex == items.length)
                takeIndex = 0;
            count--;
        } else {
            // an "interior" remove

            // slide over all others up through putIndex.
            final int putIndex = this.putIndex;
            for (int i = removeIndex;;) {
                int next = i + 1;
                if (next == items.length)
                    next = 0;
                // Reaching putIndex means i is the last occupied slot. It is cleared and becomes
                // the new putIndex.
                if (next != putIndex) {
                    items[i] = items[next];
                    i = next;
                } else {
                    items[i] = null;
                    this.putIndex = i;
                    break;
                }
            }
            count--;
        }
    }

    /**
     * Creates a {@code DataBufferQueue} with a capacity of {@link #QUEUEMAXSIZE}. 默认非阻塞访问
     *
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue() throws IOException {
        this(QUEUEMAXSIZE);
    }

    /**
     *
     * Creates a {@code DataBufferQueue} with a capacity of {@link #QUEUEMAXSIZE}. 默认非阻塞访问
     *
     * @param zip
     *                是否用gzip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(boolean zip) throws IOException {
        this(QUEUEMAXSIZE, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a capacity of {@link #QUEUEMAXSIZE}. 默认非阻塞访问
     *
     * @param intf
     *                序列化接口
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(SerializedIntf<E> intf) throws IOException {
        this(QUEUEMAXSIZE, intf);
    }

    /**
     * Creates a {@code DataBufferQueue} with a capacity of {@link #QUEUEMAXSIZE}. 默认非阻塞访问
     *
     * @param intf
     *                序列化接口
     * @param zip
     *                是否用gzip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(SerializedIntf<E> intf, boolean zip) throws IOException {
        this(QUEUEMAXSIZE, intf, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     *
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(int capacity) throws IOException {
        this((File) null, capacity, false, null, false);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @param zip
     *                是否用gzip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(int capacity, boolean zip) throws IOException {
        this((File) null, capacity, false, null, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param dataBufferName
     *                是指记录存放的路径和名字，存在 @DataBufferQueue.DataHomeDir
     *                下。一个名字对应一个存放路径，如果要多个队列名一样，dataBufferName需相同
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(String dataBufferName, int capacity) throws IOException {
        this(dataBufferName, capacity, false, null, false);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     *
     * @param intf
     *                序列化接口
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(int capacity, SerializedIntf<E> intf) throws IOException {
        this((File) null, capacity, false, intf, false);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @param intf
     *                序列化接口
     * @param zip
     *                是否用gzip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(int capacity, SerializedIntf<E> intf, boolean zip) throws IOException {
        this((File) null, capacity, false, intf, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param dataBufferName
     *                是指记录存放的路径和名字，存在 @DataBufferQueue.DataHomeDir
     *                下。一个名字对应一个存放路径，如果要多个队列名一样，dataBufferName需相同
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @param intf
     *                序列化接口
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(String dataBufferName, int capacity, SerializedIntf<E> intf) throws IOException {
        this(dataBufferName, capacity, false, intf, false);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param dataBufferName
     *                是指记录存放的路径和名字，存在 @DataBufferQueue.DataHomeDir
     *                下。一个名字对应一个存放路径，如果要多个队列名一样，dataBufferName需相同
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @param intf
     *                序列化接口
     * @param zip
     *                是否用gzip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(String dataBufferName, int capacity, SerializedIntf<E> intf, boolean zip)
            throws IOException {
        this(dataBufferName, capacity, false, intf, zip);
    }

    public DataBufferQueue(File dataBufferName, int capacity) throws IOException {
        this(dataBufferName, capacity, false, null, false);
    }

    public DataBufferQueue(File dataBufferName, int capacity, SerializedIntf<E> intf) throws IOException {
        this(dataBufferName, capacity, false, intf, false);
    }

    public DataBufferQueue(File dataBufferName, int capacity, SerializedIntf<E> intf, boolean zip) throws IOException {
        this(dataBufferName, capacity, false, intf, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a capacity of {@link #QUEUEMAXSIZE} and the
     * specified access policy.
     *
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param zip
     *                是否用gzip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(boolean fair, boolean zip) throws IOException {
        this((File) null, QUEUEMAXSIZE, fair, null, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param dataBufferName
     *                是指记录存放的路径和名字，存在 @DataBufferQueue.DataHomeDir
     *                下。一个名字对应一个存放路径，如果要多个队列名一样，dataBufferName需相同
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @param zip
     *                是否用          zip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(String dataBufferName, int capacity, boolean zip) throws IOException {
        this(dataBufferName, capacity, false, null, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param dataBufferName
     *                是指记录存放的路径和名字，存在 @DataBufferQueue.DataHomeDir
     *                下。一个名字对应一个存放路径，如果要多个队列名一样，dataBufferName需相同
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param zip
     *                是否用gzip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(String dataBufferName, int capacity, boolean fair, boolean zip) throws IOException {
        this(dataBufferName, capacity, fair, null, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a capacity of {@link #QUEUEMAXSIZE}. 默认非阻塞访问
     *
     * @param capacity
     *                未使用，内存中对象数量取QUEUEMAXSIZE
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param intf
     *                序列化接口
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(int capacity, boolean fair, SerializedIntf<E> intf) throws IOException {
        this((File) null, QUEUEMAXSIZE, fair, intf, false);
    }

    /**
     * Creates a {@code DataBufferQueue} with a capacity of {@link #QUEUEMAXSIZE}. 默认非阻塞访问
     *
     * @param capacity
     *                未使用，内存中对象数量取QUEUEMAXSIZE
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param intf
     *                序列化接口
     * @param zip
     *                是否用gzip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(int capacity, boolean fair, SerializedIntf<E> intf, boolean zip) throws IOException {
        this((File) null, QUEUEMAXSIZE, fair, intf, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param dataBufferName
     *                是指记录存放的路径和名字，存在 @DataBufferQueue.DataHomeDir
     *                下。一个名字对应一个存放路径，如果要多个队列名一样，dataBufferName需相同
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param intf
     *                序列化接口
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(String dataBufferName, int capacity, boolean fair, SerializedIntf<E> intf)
            throws IOException {
        this(new File((String) null, dataBufferName), capacity, fair, intf, false);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param dataBufferName
     *                是指记录存放的路径和名字，存在 @DataBufferQueue.DataHomeDir
     *                下。一个名字对应一个存放路径，如果要多个队列名一样，dataBufferName需相同
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param intf
     *                序列化接口
     * @param zip
     *                是否用gzip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(String dataBufferName, int capacity, boolean fair, SerializedIntf<E> intf, boolean zip)
            throws IOException {
        this(new File((String) null, dataBufferName), capacity, fair, intf, zip);
    }

    public DataBufferQueue(File dataBufferFile, int capacity, boolean zip) throws IOException {
        this(dataBufferFile, capacity, false, null, zip);
    }

    public DataBufferQueue(File dataBufferFile, int capacity, boolean fair, boolean zip) throws IOException {
        this(dataBufferFile, capacity, fair, null, zip);
    }

    /**
     * Creates a {@code DataBufferQueue} with a given capacity. 默认非阻塞访问
     *
     * @param dataBufferFile
     *                是指记录存放的路径和名字，存在 @DataBufferQueue.DataHomeDir
     *                下。一个名字对应一个存放路径，如果要多个队列名一样，dataBufferName需相同
     * @param capacity
     *                内存中对象数量，小于QUEUEMINSIZE取QUEUEMINSIZE，其它取QUEUEMAXSIZE
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param intf
     *                序列化接口
     * @param zip
     *                是否用          zip压缩
     * @throws IOException
     *                 文件IO错误
     */
    public DataBufferQueue(File dataBufferFile, int capacity, boolean fair, SerializedIntf<E> intf, boolean zip)
            throws IOException {
        this.zip_ = zip;
        // Capacity only picks one of two sizes. For example, 100 gives 512, while 600 or 5000 give
        // 1024.
        capacity = capacity < QUEUEMINSIZE ? QUEUEMINSIZE : QUEUEMAXSIZE;
        items = new Object[capacity];
        lock = new ReentrantLock(fair);
        notEmpty = lock.newCondition();
        // With no serializer given, DefaultSerianizedImp is used.
        _intf = intf == null ? new DefaultSerianizedImp<E>() : intf;
        File rootDir;
        String currentDir;
        // No file: appHome/DataBuffer/DataSave. A bare name such as "q1": appHome/DataBuffer/q1. A
        // path such as "a/b": appHome/a/b.
        if (dataBufferFile == null) {
            rootDir = new File(MppContext.getAppHomeDir(), DataHomeDir);
            currentDir = DataHomeFile;
        } else {
            String p = dataBufferFile.getParent();
            rootDir = new File(MppContext.getAppHomeDir(), p == null ? DataHomeDir : p);
            currentDir = dataBufferFile.getName();
            currentDir = currentDir == null ? DataHomeFile : currentDir;
        }
        saveDataPath = new File(rootDir, currentDir);
        // The folder is created here, so later spill files can be written without checking for it.
        ToolUtilities.createFolder(saveDataPath.getAbsolutePath());
        // Numbering starts again from 1 for each new instance; generateFile skips numbers in use.
        fileNo = 0;
    }

    /**
     * Creates a {@code DataBufferQueue} with the given capacity and
     * the specified access policy, initially containing the elements of the
     * given collection, added in traversal order of the collection's
     * iterator.
     *
     * @param capacity
     *                the capacity of this queue
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param c
     *                the collection of elements to initially contain
     * @throws IllegalArgumentException
     *                 if the number of elements initially contained in the
     *                 given collection is greater than the capacity
     * @throws NullPointerException
     *                 if the specified collection or any of its elements are
     *                 null
     */
    public DataBufferQueue(String dataBufferName, int capacity, boolean fair, Collection<? extends E> c)
            throws IOException {
        // new File(null, name) is the same as new File(name). A null name throws
        // NullPointerException.
        this(new File((String) null, dataBufferName), capacity, fair, c, null);
    }

    /**
     * Creates a {@code DataBufferQueue} with the given capacity and
     * the specified access policy, initially containing the elements of the
     * given collection, added in traversal order of the collection's
     * iterator.
     *
     * @param capacity
     *                the capacity of this queue
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param c
     *                the collection of elements to initially contain
     * @param intf
     *                序列化接口
     * @throws IllegalArgumentException
     *                 if the number of elements initially contained in the
     *                 given collection is greater than the capacity
     * @throws NullPointerException
     *                 if the specified collection or any of its elements are
     *                 null
     */
    public DataBufferQueue(String dataBufferName, int capacity, boolean fair, Collection<? extends E> c,
            SerializedIntf<E> intf) throws IOException {
        this(new File((String) null, dataBufferName), capacity, fair, c, intf);
    }

    /**
     * Creates a {@code DataBufferQueue} with the given capacity and
     * the specified access policy, initially containing the elements of the
     * given collection, added in traversal order of the collection's
     * iterator.
     *
     * @param capacity
     *                the capacity of this queue
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param c
     *                the collection of elements to initially contain
     * @throws IllegalArgumentException
     *                 if the number of elements initially contained in the
     *                 given collection is greater than the capacity
     * @throws NullPointerException
     *                 if the specified collection or any of its elements are
     *                 null
     */
    public DataBufferQueue(File dataBufferName, int capacity, boolean fair, Collection<? extends E> c)
            throws IOException {
        this(dataBufferName, capacity, fair, c, null);
    }

    /**
     * Creates a {@code DataBufferQueue} with the given capacity and
     * the specified access policy, initially containing the elements of the
     * given collection, added in traversal order of the collection's
     * iterator.
     *
     * @param capacity
     *                the capacity of this queue
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param c
     *                the collection of elements to initially contain
     * @param intf
     *                序列化接口
     * @throws IllegalArgumentException
     *                 if the number of elements initially contained in the
     *                 given collection is greater than the capacity
     * @throws NullPointerException
     *                 if the specified collection or any of its elements are
     *                 null
     */
    public DataBufferQueue(File dataBufferName, int capacity, boolean fair, Collection<? extends E> c,
            SerializedIntf<E> intf) throws IOException {
        this(dataBufferName, capacity, fair, c, intf, false);
    }

    /**
     * Creates a {@code DataBufferQueue} with the given capacity and
     * the specified access policy, initially containing the elements of the
     * given collection, added in traversal order of the collection's
     * iterator.
     *
     * @param capacity
     *                the capacity of this queue
     * @param fair
     *                if {@code true} then queue accesses for threads blocked on
     *                insertion or removal, are processed in FIFO order; if
     *                {@code false} the access order is unspecified.
     * @param c
     *                the collection of elements to initially contain
     * @param intf
     *                序列化接口
     * @param zip
     *                是否用          zip压缩
     * @throws IllegalArgumentException
     *                 if the number of elements initially contained in the
     *                 given collection is greater than the capacity
     * @throws NullPointerException
     *                 if the specified collection or any of its elements are
     *                 null
     */
    public DataBufferQueue(File dataBufferName, int capacity, boolean fair, Collection<? extends E> c,
            SerializedIntf<E> intf, boolean zip) throws IOException {
        // Elements are placed straight into memory, not through saveData. The limit is the rounded
        // capacity, 512 or 1024, and not the value passed in.
        this(dataBufferName, capacity, fair, intf, zip);
        final ReentrantLock lock = this.lock;
        lock.lock(); // Lock only for visibility, not mutual exclusion
        try {
            int i = 0;
            try {
                for (E e : c) {
                    checkNotNull(e);
                    items[i++] = e;
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                // An overflow fails the whole construction, even though some slots were already
                // filled.
                throw new IllegalArgumentException();
            }
            count = i;
            // A full buffer wraps putIndex to 0. For example, 1024 elements give count 1024 and
            // putIndex 0.
            putIndex = (i == items.length) ? 0 : i;
        } finally {
            lock.unlock();
        }
    }

    public boolean addAll(Collection<? extends E> c) throws IOException {
        if (c == null)
            throw new NullPointerException();
        if (c == this)
            throw new IllegalArgumentException();
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Each element follows the same memory-or-file rule as offer. The lock is held for the
            // whole collection, so the elements stay together in order.
            for (E e : c)
                saveData(e);
        } finally {
            lock.unlock();
        }
        return true;
    }

    // 不用判断, 避免堵塞
    protected boolean saveData(E e) throws IOException {
        checkNotNull(e);
        if (_saveDiskBuf != null) {
            _saveDiskBuf.put(e);
        } else if (itemsDataFileEmpty(_currentDiskBuf) && !itemsFull()) {
            enqueue(e);
        } else {
            // A new spill file is created only when memory is full or older elements are still in
            // the file being read.
            if (_saveDiskBuf == null)
                _saveDiskBuf = new DataFile<E>(generateFile(), _intf, zip_);
            _saveDiskBuf.openForWrite();
            _saveDiskBuf.put(e);
        }
        return true;
    }

    /**
     * Inserts the specified element at the tail of this queue. Elements that
     * do not fit in memory are saved to a data file. Always returns
     * {@code true}.
     *
     * @throws NullPointerException
     *                 if the specified element is null
     */
    public boolean offer(E e) throws IOException {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return saveData(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inserts the specified element at the tail of this queue without waiting
     * for space.
     *
     * @throws InterruptedException
     *                 if interrupted while acquiring the lock
     * @throws NullPointerException
     *                 if the specified element is null
     */
    public void put(E e) throws InterruptedException, IOException {
        checkNotNull(e);
        final ReentrantLock lock = this.lock;
        // Only waiting for the lock can be interrupted. Once inside, the element is always
        // accepted.
        lock.lockInterruptibly();
        try {
            saveData(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inserts the specified element at the tail of this queue. The timeout is
     * ignored, the element is always accepted.
     *
     * @throws InterruptedException
     *                 if interrupted while acquiring the lock
     * @throws NullPointerException
     *                 if the specified element is null
     */
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException, IOException {
        checkNotNull(e);
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            saveData(e);
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves and removes the head of this queue, or returns {@code null}
     * if this queue is empty.
     *
     * @return the head of this queue, or {@code null} if this queue is empty
     * @throws ClassNotFoundException
     */
    public E poll() throws IOException, ClassNotFoundException {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 取出最多maxElements(>=1)个, 至少等待一个
     *
     * @param c
     * @return
     * @throws InterruptedException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public int takes(Collection<E> c, int maxElements)
            throws InterruptedException, IOException, ClassNotFoundException {
        checkNotNull(c);
        if (c == this)
            throw new IllegalArgumentException();
        // Blocks for the first element only, then takes up to maxElements - 1 more without
        // waiting. For example, with maxElements 5 and 2 more available, it returns 3.
        Utils.checkState(maxElements >= 1, "maxElements should bigger than 1");
        E e = take();
        c.add(e);
        return drainTo(c, maxElements - 1) + 1;
    }

    /**
     * Retrieves and removes the head of this queue, waiting if necessary
     * until an element becomes available.
     *
     * @throws ClassNotFoundException
     */
    public E take() throws InterruptedException, IOException, ClassNotFoundException {
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            while (bufferIsEmpty())
                notEmpty.await();
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves and removes the head of this queue, waiting up to the
     * specified wait time if necessary for an element to become available.
     *
     * @return the head of this queue, or {@code null} if the specified waiting
     *         time elapses before an element is available
     * @throws ClassNotFoundException
     */
    public E poll(long timeout, TimeUnit unit) throws InterruptedException, IOException, ClassNotFoundException {
        long nanos = unit.toNanos(timeout);
        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            while (bufferIsEmpty()) {
                // Returns null once the wait time is used up and the buffer is still empty. A
                // spurious wake-up loops back with the nanoseconds that remain.
                if (nanos <= 0L)
                    return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
            return dequeue();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves, but does not remove, the head of this queue. This method
     * differs from {@link #peek peek} only in that it throws an exception if
     * this queue is empty.
     *
     * @return the head of this queue
     * @throws NoSuchElementException
     *                 if this queue is empty
     * @throws ClassNotFoundException
     */
    public E element() throws ClassNotFoundException, IOException {
        E x = peek();
        if (x != null)
            return x;
        else
            throw new NoSuchElementException();
    }

    /**
     * Retrieves and removes the head of this queue. This method differs from
     * {@link #poll poll} only in that it throws an exception if this queue is
     * empty.
     *
     * @return the head of this queue
     * @throws NoSuchElementException
     *                 if this queue is empty
     * @throws ClassNotFoundException
     */
    public E remove() throws IOException, ClassNotFoundException {
        E x = poll();
        if (x != null)
            return x;
        else
            throw new NoSuchElementException();
    }

    public boolean add(E e) throws IOException {
        if (offer(e))
            return true;
        else
            throw new IllegalStateException("Queue full");
    }

    /**
     * Retrieves, but does not remove, the head of this queue, returning
     * {@code null} if this queue is empty.
     *
     * @return the head of this queue, or {@code null} if this queue is empty
     * @throws ClassNotFoundException
     */
    public E peek() throws ClassNotFoundException, IOException {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            if (peekObject != null)
                return peekObject;
            if (getBufferSize() == 0)
                return null;
            // The head is removed from memory or a file and kept in peekObject. Repeated peeks
            // return the same object until it is taken.
            peekObject = dequeue();
            return peekObject;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the number of elements in this queue.
     *
     * @return the number of elements in this queue
     */
    public int size() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return size0();
        } finally {
            lock.unlock();
        }
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Returns {@code Integer.MAX_VALUE} less the number of elements held in
     * memory.
     *
     * @return
     */
    public int remainingCapacity() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Only elements in memory are subtracted. For example, 10 in memory gives 2147483637.
            return Integer.MAX_VALUE - count;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a string representation of the elements held in memory, in
     * queue order, enclosed in square brackets ({@code "[]"}). Adjacent
     * elements are separated by the characters {@code ", "} (comma and space).
     * Elements are converted to strings as by {@link String#valueOf(Object)}.
     *
     * @return a string representation of this queue
     */
    @Override
    public String toString() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Only elements in memory are printed. The peeked element and spilled elements are not
            // shown.
            int k = count;
            if (k == 0) {
                return "[]";
            }
            final Object[] items = this.items;
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (int i = takeIndex;;) {
                Object e = items[i];
                sb.append(e == this ? "(this Collection)" : e);
                if (--k == 0)
                    return sb.append(']').toString();
                sb.append(',').append(' ');
                ++i;
                if (i == items.length)
                    i = 0;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Flush the data file being written to disk.
     *
     * @throws IOException
     */
    public void flush() throws IOException {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Only the file being written is flushed. The file being read has no pending output.
            if (_saveDiskBuf != null)
                _saveDiskBuf.flush();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 清除数据文件
     */
    protected void cleanDataFile() {
        if (_currentDiskBuf != null) {
            _currentDiskBuf.close();
            _currentDiskBuf = null;
        }
        if (_saveDiskBuf != null) {
            _saveDiskBuf.close();
            _saveDiskBuf = null;
        }
    }

    public void close() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Empties memory, the peeked element and both spill files. The queue can still be used
            // afterwards.
            for (int i = items.length - 1; i >= 0; i--) {
                items[i] = null;
            }
            takeIndex = 0;
            putIndex = 0;
            count = 0;
            peekObject = null;
            cleanDataFile();// 清除文件
            // Numbering starts from 1 again; generateFile skips numbers in use.
            fileNo = 0;// 重置文件编号
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes all of the elements from this queue when the in-memory part is
     * not empty.
     */
    public void clear() {
        final Object[] items = this.items;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            int k = count;
            if (k > 0) {
                final int putIndex = this.putIndex;
                // A do-while loop, so that when memory is full (takeIndex == putIndex) the whole
                // ring is still cleared.
                int i = takeIndex;
                do {
                    items[i] = null;
                    if (++i == items.length)
                        i = 0;
                } while (i != putIndex);
                takeIndex = putIndex;
                count = 0;
                peekObject = null;
                cleanDataFile();// 清除文件
            }
        } finally {
            lock.unlock();
        }
    }

    public int drainTo(Collection<? super E> c) throws IOException, ClassNotFoundException {
        return drainTo(c, Integer.MAX_VALUE);
    }

    /**
     * Removes at most the given number of available elements from this queue
     * and adds them to the given collection. A failure encountered while
     * attempting to add elements to collection {@code c} may result in
     * elements being in neither, either or both collections when the
     * associated exception is thrown. Attempts to drain a queue to itself
     * result in {@code IllegalArgumentException}. Further, the behavior of
     * this operation is undefined if the specified collection is modified
     * while the operation is in progress.
     *
     * @param c
     *                the collection to transfer elements into
     * @param maxElements
     *                the maximum number of elements to transfer
     * @return the number of elements transferred
     * @throws NullPointerException
     *                 if the specified collection is null
     * @throws IllegalArgumentException
     *                 if the specified collection is this queue
     * @throws ClassNotFoundException
     */
    public int drainTo(Collection<? super E> c, int maxElements) throws IOException, ClassNotFoundException {
        checkNotNull(c);
        if (c == this)
            throw new IllegalArgumentException();
        if (maxElements <= 0)
            return 0;
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // The limit is fixed before the loop and includes the peeked element and spilled
            // elements. For example, 3 in memory plus 5 on disk with maxElements 10 moves 8.
            int n = Math.min(maxElements, size0());
            for (int i = 0; i < n; i++) {
                E x = dequeue(); // In this order, in case add() throws.
                c.add(x);
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    public Iterator<E> iterator() {
        throw new UnsupportedOperationException("iterator");
    }

}
