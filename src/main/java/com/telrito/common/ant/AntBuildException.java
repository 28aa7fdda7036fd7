/*
 * Carries the captured output of a failed Ant build alongside the usual message and cause. Every
 * constructor chain ends in one that stores the byte array, which may be null. AntCompile fills it
 * with its buffered build log.
 */
package com.telrito.common.ant;

import java.io.UnsupportedEncodingException;

/**
 * ant 编译异常
 */
public class AntBuildException extends Exception {

	private static final long serialVersionUID = 3615625453680886941L;

	/**
	 * Raw build log bytes. AntCompile leaves this null when the caller gave it both output
	 * streams.
	 */
	final byte[] outByteArray;

	/** 构造 */
	public AntBuildException() {
		this((byte[]) null);
	}

	/** 构造 */
	public AntBuildException(String message) {
		this(message, (byte[]) null);
	}

	/** 构造 */
	public AntBuildException(Throwable cause) {
		this((byte[]) null, cause);
	}

	/** 构造 */
	public AntBuildException(String message, Throwable cause) {
		this(message, (byte[]) null, cause);
	}
	/** 构造 */
	public AntBuildException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		this(message, null, cause, enableSuppression, writableStackTrace);
	}

	/** 构造 */
	public AntBuildException(byte[] b) {
		outByteArray = b;
	}

	/** 构造 */
	public AntBuildException(String message, byte[] b) {
		super(message);
		this.outByteArray = b;
	}

	/** 构造 */
	public AntBuildException(byte[] b, Throwable cause) {
		super(cause);
		this.outByteArray = b;
	}

	/** 构造 */
	public AntBuildException(String message, byte[] b, Throwable cause) {
		super(message, cause);
		this.outByteArray = b;
	}

	/** 构造 */
	public AntBuildException(String message, byte[] b, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
		this.outByteArray = b;
	}

	/** 获取字节数组 */
	public byte[] getByteArray() {
		return outByteArray;
	}

	@Override
	public String toString() {
		// When log bytes exist, they replace the usual class-and-message text entirely, decoded
		// with the platform default charset.
		return outByteArray == null ? super.toString() : new String(outByteArray);
	}

	/** 获取字符串 */
	public String toString(String encoding) throws UnsupportedEncodingException {
		if (outByteArray == null) {
			return super.toString();
		}
		return new String(outByteArray, encoding);
	}

}
