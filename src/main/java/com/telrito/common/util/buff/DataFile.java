/*
 * Stores a sequence of elements in a file through a pluggable serializer, optionally
 * gzip-compressed. Callers open the file for writing, append with put or offer, and close it; they
 * then open it for reading and take elements back in the order written with get or poll. opType
 * records which single direction is open and blocks a second open until close. count holds writes
 * minus reads on this instance. Closing after a read deletes the file, so the stored data can be
 * read back once.
 */
package com.telrito.common.util.buff;

import com.telrito.common.util.Utils;
import com.telrito.common.util.serial.DefaultSerianizedImp;
import com.telrito.common.util.serial.SerializedIntf;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

public class DataFile<E>
{
	String dataDir;
	protected final File file_;
	protected final SerializedIntf<E> _intf;
	/**
	 * Null while closed, otherwise the one direction currently open; in_ or out_ is set only while
	 * the matching state holds.
	 */
	protected OpType opType;

	enum OpType
	{
		Null, ReadOpen, WriteOpen
	};

	/**
	 * 数据数量
	 */
	protected int count = 0;
	/**
	 * 是否以压缩方式
	 */
	protected final boolean _zip;
	InputStream in_ = null;
	OutputStream out_ = null;

	DataFile(String file, SerializedIntf<E> intf, boolean zip)
	{
		this(new File(file), intf, zip);
	}

	/**
	 * A null file fails the check, while a null serializer is replaced by DefaultSerianizedImp, so
	 * _intf is never null after construction.
	 */
	DataFile(File file, SerializedIntf<E> intf, boolean zip)
	{

		Utils.checkNotNull(file, "file");
		this.file_ = file;
		opType = OpType.Null;
		this._intf = intf == null ? new DefaultSerianizedImp<>() : intf;
		this._zip = zip;
	}

	public void put(E e) throws IOException
	{
		offer(e);
	}

	/**
	 * Needs openForWrite first, otherwise the null check on out_ fails; each element written adds
	 * one to count, and the result is always true.
	 */
	public boolean offer(E e) throws IOException
	{
		Utils.checkNotNull(out_, "is not open for Writting");
		Utils.checkNotNull(_intf, "intf");
		_intf.writeObject(out_, e);
		count++;
		return true;
	}

	boolean isEmpty()
	{
		return count == 0;
	}

	int loadNext(E[] buffer, int size)
	{
		return 0;
	}

	public int size()
	{
		return count;
	}

	public E get() throws ClassNotFoundException, IOException
	{
		return poll();
	}

	/**
	 * Needs openForRead first; count lives only in memory and is not read from the file, so it
	 * returns to zero only on the instance that wrote the elements.
	 */
	public E poll() throws IOException, ClassNotFoundException
	{
		Utils.checkNotNull(in_, "is not open for Reading");
		Utils.checkNotNull(_intf, "intf");
		E o2 = _intf.readObject(in_);
		count--;
		return o2;
	}

	boolean isClose()
	{
		return opType == OpType.Null;
	}

	boolean isOpen()
	{
		return !isClose();
	}

	/**
	 * Acts only while open for writing; when closed or open for reading it does nothing.
	 */
	void flush() throws IOException
	{
		switch (opType)
		{
		case WriteOpen:
			Utils.checkState(isOpen(), "not open for writting");
			Utils.checkNotNull(out_, "out");
			out_.flush();
			break;
		}
	}

	/**
	 * Closing a reader also deletes the file, so its contents cannot be read a second time;
	 * calling close while already closed does nothing.
	 */
	void close()
	{
		switch (opType)
		{
		case WriteOpen:
			Utils.checkNotNull(out_, "out");
			Utils.close(out_);
			out_ = null;
			opType = OpType.Null;
			break;

		case ReadOpen:
			Utils.checkNotNull(in_, "in");
			Utils.close(in_);
			in_ = null;
			if (file_ != null)
				file_.delete();
			opType = OpType.Null;
			break;
		}
	}

	/**
	 * GzipCompressorInputStream reads the gzip header in its constructor, so a bad header throws
	 * here; the raw file stream is closed before rethrowing so it does not leak.
	 */
	void openForRead() throws IOException
	{
		Utils.checkArgument(!isOpen(), "openWrite failed for stream isOpen");
		InputStream in = new FileInputStream(file_);
		try
		{
			this.in_ = _zip ? new GzipCompressorInputStream(in) : new BufferedInputStream(in);
		}
		catch (IOException e)
		{
			Utils.close(in);
			throw e;
		}
		opType = OpType.ReadOpen;
	}

	/**
	 * FileOutputStream replaces any existing content of the file, so reopening for writing starts
	 * an empty sequence.
	 */
	void openForWrite() throws IOException
	{
		Utils.checkArgument(!isOpen(), "openWrite failed for stream isOpen");
		OutputStream out = new FileOutputStream(file_);
		this.out_ = _zip ? new GzipCompressorOutputStream(out) : new BufferedOutputStream(out);
		opType = OpType.WriteOpen;
	}
}
