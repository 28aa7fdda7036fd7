/*
 * Unchecked counterpart of ExtException with the same '@'-placeholder data list and lazily
 * formatted message, delegating the formatting, and so the shared translator, to
 * ExtException.formatString.
 */
package com.telrito.common.Exception;

import java.util.ArrayList;
import java.util.List;

public class ExtRuntimeException extends RuntimeException {
	private static final long serialVersionUID = -6962430530824782729L;
	
	/**
	 * Null when empty; setData(Object[]) appends to it, and clears it on a null or empty array.
	 */
	List<Object> m_lstData = null;
	
	public ExtRuntimeException() {
		super();
	}
	
	public ExtRuntimeException(String message) {
		super(message);
	}
	
	public ExtRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ExtRuntimeException(Throwable cause) {
		super(cause);
	}
	
	public ExtRuntimeException(String message, Object[] datas) {
		super(message);
		setData(datas);
	}
	
	public ExtRuntimeException(String message, Throwable cause, Object[] datas) {
		super(message, cause);
		setData(datas);
	}
	
	public ExtRuntimeException(Throwable cause, Object[] datas) {
		super(cause);
		setData(datas);
	}
	
	public List<Object> getData() {
		return m_lstData;
	}
	
	public Object[] getDataArray() {
		if (m_lstData != null && !m_lstData.isEmpty()) {
			Object[] objs = new Object[m_lstData.size()];
			for (int i = 0; i < objs.length; i++) {
				objs[i] = m_lstData.get(i);
			}
			return objs;
		} else {
			return null;
		}
	}
	
	@Override
	public Object clone() {
		// Neither this class nor RuntimeException implements Cloneable, so super.clone throws
		// CloneNotSupportedException and the returned copy is the one built in the catch block.
		try {
			ExtRuntimeException exp = (ExtRuntimeException) super.clone();
			if (hasData()) {
				exp.setData(getDataArray());
			}
			return exp;
		} catch (CloneNotSupportedException exp) {
			// Passing getDataArray through the constructor copies the values into a new list, and
			// copying the stack trace keeps the clone pointing at the same throw site.
			ExtRuntimeException copy = new ExtRuntimeException(getMessageOriginal(), getCause(), getDataArray());
			copy.setStackTrace(getStackTrace());
			return copy;
		}
	}
	
	public void setData(Object[] datas) {
		if (datas != null && datas.length > 0) {
			if (m_lstData == null)
				m_lstData = new ArrayList<Object>();
			for (int i = 0; i < datas.length; i++) {
				m_lstData.add(datas[i]);
			}
		} else {
			m_lstData = null;
		}
	}
	
	public void setData(List<Object> lstData) {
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
		if (hasData()) {
			return ExtException.formatString(sOldMsg, getDataArray());
		} else {
			return sOldMsg;
		}
	}
	
	public String getMessageOriginal() {
		return super.getMessage();
	}
}
