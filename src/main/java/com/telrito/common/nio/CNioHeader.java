package com.telrito.common.nio;

import java.io.Serializable;

/**
 * Header of an NIO package: the length of the body that follows.
 */
public class CNioHeader implements Serializable {
	private static final long serialVersionUID = -2316530377612412364L;

	int length;

	public CNioHeader() {
	}

	public CNioHeader(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public String toString() {
		return "NIO(Length=" + length + ")";
	}
}
