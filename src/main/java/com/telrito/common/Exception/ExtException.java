/*
 * Checked exception whose message is a template with '@' placeholders, filled at getMessage time
 * from an attached list of data values. A process-wide translator, when set, maps both the
 * template and each value before substitution. formatString is static and is also used by
 * ExtRuntimeException. clone copies the data into a new list so the copy and the original do not
 * share it.
 */
package com.telrito.common.Exception;

import java.util.ArrayList;
import java.util.List;

public class ExtException extends Exception implements Cloneable {
	static final long serialVersionUID = -3387516993124339948L;
	
	/**
	 * Null means no data; setData with an empty array resets it to null rather than keeping an
	 * empty list.
	 */
	List<Object> m_lstData = null;
	
	public ExtException() {
		
	}
	
	public ExtException(String message) {
		super(message);
	}
	
	public ExtException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ExtException(Throwable cause) {
		super(cause);
	}
	
	public ExtException(String message, Object[] datas) {
		super(message);
		setData(datas);
	}
	
	public ExtException(String message, Throwable cause, Object[] datas) {
		super(message, cause);
		setData(datas);
	}
	
	public ExtException(Throwable cause, Object[] datas) {
		super(cause);
		setData(datas);
	}
	
	public List<Object> getData() {
		return m_lstData;
	}
	
	/**
	 * Returns a new array on each call, or null when there is no data, never an empty array.
	 */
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
		try {
			ExtException exp = (ExtException) super.clone();
			// super.clone copies the field reference, so it is cleared first and refilled from a
			// fresh array to give the copy its own list.
			exp.m_lstData = null;
			if (hasData()) {
				exp.setData(getDataArray());
			}
			return exp;
		} catch (CloneNotSupportedException exp) {
			return exp;
		}
	}
	
	public void setData(Object[] datas) {
		// Appends to any existing list rather than replacing it; a null or empty array drops all
		// data.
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
		// Keeps the caller's list itself, so later changes to that list show up in the message.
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
		// Formats on every call, so a translator set later changes the text of an exception
		// already thrown; getMessageOriginal gives the raw template.
		String sOldMsg = super.getMessage();
		if (hasData())
			return formatString(sOldMsg, getDataArray());
		else
			return sOldMsg;
	}
	
	public String getMessageOriginal() {
		return super.getMessage();
	}
	
	/**
	 * One translator shared by every ExtException and ExtRuntimeException through formatString.
	 */
	private static ExceptionTranslater s_Translater = null;
	
	public static ExceptionTranslater getTranslater() {
		return s_Translater;
	}
	
	public static void setTranslater(ExceptionTranslater translater) {
		s_Translater = translater;
	}
	
	public static String formatString(String s, Object[] objs) {
		return formatString(s, objs, getTranslater());
	}
	
	public static String formatString(String s, Object[] objs, ExceptionTranslater translater) {
		if (translater != null) {
			s = translater.translateException(s);
		}
		// Example: "Node @ in @" with [A, B] becomes "Node A in @", iFrom is set just past the A,
		// and the next pass gives "Node A in B". Searching from after the inserted value keeps an
		// '@' inside a value from being filled; surplus values are dropped and surplus
		// placeholders are left as they are.
		if (objs != null && objs.length > 0) {
			int iFrom = 0;
			for (int i = 0; i < objs.length; i++) {
				try {
					String sValue = objs[i] + "";
					if (translater != null) {
						sValue = translater.translateException(objs[i]);
					}
					// 依次用参数替换消息中的 '@' 占位符
					int iPos = s.indexOf('@', iFrom);
					if (iPos >= 0) {
						String sTail = s.substring(iPos + 1);
						s = s.substring(0, iPos) + "" + sValue + sTail;
						iFrom = s.length() - sTail.length();
					}
				} catch (Throwable e) {
				}
			}
		}
		return s;
	}
	
	/**
	 * Receives the template string and then each raw data object; its result replaces them in
	 * formatString.
	 */
	public static interface ExceptionTranslater {
		public String translateException(Object item);
	}
}
