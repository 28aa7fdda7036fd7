/*
 * A runtime exception that can carry a list of data values along with its message. When data is
 * present, getMessage passes the raw message and the data, as an array, to
 * NMSException.formatString. getMessageOriginal returns the unformatted text either way.
 * Constructors that take an Object[] go through setData, and clone gives the copy its own list.
 */
package com.telrito.common.util;

import java.util.ArrayList;
import java.util.List;

public class NMSRuntimeException extends RuntimeException implements Cloneable {
	private static final long serialVersionUID = 2328471647576624445L;

	public NMSRuntimeException() {
		super();
	}

	public NMSRuntimeException(String message) {
		super(message);
	}

	public NMSRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public NMSRuntimeException(Throwable cause) {
		super(cause);
	}

	public NMSRuntimeException(String message, Object[] datas) {
		super(message);
		setData(datas);
	}

	public NMSRuntimeException(String message, Throwable cause, Object[] datas) {
		super(message, cause);
		setData(datas);
	}

	public NMSRuntimeException(Throwable cause, Object[] datas) {
		super(cause);
		setData(datas);
	}

	/**
	 * Null means no data. setData(Object[]) with null or an empty array resets it to null, and in
	 * that case getDataArray returns null rather than an empty array.
	 */
	List<Object> m_lstData = null;

	public List<Object> getData() {
		return m_lstData;
	}

	public Object[] getDataArray() {
		if (m_lstData == null || m_lstData.isEmpty())
			return null;
		Object[] objs = new Object[m_lstData.size()];
		for (int i = 0; i < objs.length; i++)
			objs[i] = m_lstData.get(i);
		return objs;
	}

	@Override
	public Object clone() {
		try {
			NMSRuntimeException exp = (NMSRuntimeException) super.clone();
			if (hasData())
				exp.setData(new ArrayList<Object>(m_lstData));
			return exp;
		} catch (CloneNotSupportedException exp) {
			return exp;
		}
	}

	/**
	 * A non-empty array is appended to any existing list rather than replacing it; for example,
	 * existing data [a] followed by setData(new Object[]{b}) gives [a, b].
	 */
	public void setData(Object[] datas) {
		if (datas == null || datas.length <= 0)
			m_lstData = null;
		else {
			if (m_lstData == null)
				m_lstData = new ArrayList<Object>();
			for (int i = 0; i < datas.length; i++) {
				m_lstData.add(datas[i]);
			}
		}
	}

	public void setData(List<Object> lstData) {
		// Stores the caller's list itself, so later changes to that list appear in getMessage.
		m_lstData = lstData;
	}

	public void addData(Object data) {
		if (m_lstData == null)
			m_lstData = new ArrayList<Object>();
		m_lstData.add(data);
	}

	public boolean hasData() {
		return m_lstData != null && !m_lstData.isEmpty();
	}

	@Override
	public String getMessage() {
		String sOldMsg = super.getMessage();
		if (hasData())
			return NMSException.formatString(sOldMsg, getDataArray());
		else
			return sOldMsg;
	}

	public String getMessageOriginal() {
		return super.getMessage();
	}

}
