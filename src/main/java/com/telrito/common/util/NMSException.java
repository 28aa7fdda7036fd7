package com.telrito.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常处理
 * 
 */
public class NMSException extends Exception implements Cloneable {
	private static final long serialVersionUID = 3785653591302450381L;
	List<Object> m_lstData = null;

	public NMSException() {
		super();
	}

	public NMSException(String message) {
		super(message);
	}

	public NMSException(String message, Throwable cause) {
		super(message, cause);
	}

	public NMSException(Throwable cause) {
		super(cause);
	}

	public NMSException(String message, Object[] datas) {
		super(message);

		setData(datas);
	}

	public NMSException(String message, Throwable cause, Object[] datas) {
		super(message, cause);
		setData(datas);
	}

	public NMSException(Throwable cause, Object[] datas) {
		super(cause);
		setData(datas);
	}

	/**
	 * Return the data with the object list.
	 */
	public List<Object> getData() {
		return m_lstData;
	}

	/**
	 * return the data with the object array .
	 */
	public Object[] getDataArray() {
		// Returns null, not an empty array, when there is no data.
		if (m_lstData != null && !m_lstData.isEmpty()) {
			Object[] objs = new Object[m_lstData.size()];
			for (int i = 0; i < objs.length; i++) {
				objs[i] = m_lstData.get(i);
			}
			return objs;
		}
		return null;
	}

	/**
	 * Clone the exception instance to a new constructor.
	 */
	public Object clone() {
		try {
			NMSException exp = (NMSException) super.clone();
			exp.m_lstData = null;
			if (hasData()) {
				exp.setData(getDataArray());
			}
			return exp;
		} catch (CloneNotSupportedException exp) {
			return exp;
		}
	}

	/**
	 * Add the character data to the additional exception information.
	 */
	public void setData(Object[] datas) {
		// Appends to any existing list. A null or empty array clears it instead.
		if (datas != null && datas.length > 0) {
			if (m_lstData == null) {
				m_lstData = new ArrayList<Object>();
			}
			for (int i = 0; i < datas.length; i++) {
				m_lstData.add(datas[i]);
			}
		} else {
			m_lstData = null;
		}

	}

	/**
	 * Set the list of additional exception information.
	 * 
	 * @param lstData
	 *            the data to set.
	 */
	public void setData(List<Object> lstData) {
		// The list is kept by reference, so later changes by the caller show through.
		m_lstData = lstData;
	}

	/**
	 * Add an object to the additional information
	 * 
	 * @param data
	 */
	public void addData(Object data) {
		if (m_lstData == null) {
			m_lstData = new ArrayList<Object>();
		}
		m_lstData.add(data);
	}

	/**
	 * Check the additional data exists or not.
	 */
	public boolean hasData() {
		return m_lstData != null && !m_lstData.isEmpty();
	}

	/**
	 * Get the exception information. If the additional data attached, will fill
	 * the data in the specified position.
	 */
	public String getMessage() {
		String sOldMsg = super.getMessage();
		if (hasData()) {
			return formatString(sOldMsg, getDataArray());
		} else {
			return sOldMsg;
		}

	}

	/**
	 * Return the message original string that defined in the program code
	 * before, incase is's a internationlized error message.
	 * 
	 * @see Exception#getMessage()
	 */
	public String getMessageOriginal() {
		return super.getMessage();
	}

	/**
	 * Static and shared by every instance, so setting it changes getMessage for all NMSException
	 * objects.
	 */
	private static ExceptionTranslater s_Translater = null;

	/**
	 * Get the exception information translater
	 */
	public static NMSException.ExceptionTranslater getTranslater() {
		return s_Translater;
	}

	/**
	 * Set the exception information translate
	 * 
	 * @param translater
	 */
	public static void setTranslater(NMSException.ExceptionTranslater translater) {
		s_Translater = translater;
	}

	/**
	 * Fill all of the data and translate the message string
	 */
	public static String formatString(String s, Object[] objs) {
		return formatString(s, objs, getTranslater());

	}

	/**
	 * Fill all of the data and translate the message string. translate together
	 * together.
	 */
	public static String formatString(String s, Object[] objs, NMSException.ExceptionTranslater translater) {
		// The template is translated first, then each datum separately.
		if (translater != null)
			s = translater.translateException(s);

		if (objs != null && objs.length > 0) {
			for (int i = 0; i < objs.length; i++) {
				try {
					// Null data render as "null" unless a translater is present.
					String sValue = objs[i] + "";
					if (translater != null)
						sValue = translater.translateException(objs[i]);

					// Each '@' is replaced in order by the next datum, and extra '@' stay. For
					// example, "file @ not found @" with ["a.txt"] gives "file a.txt not found @".
					// A '$' or '\' in a value makes replaceFirst throw, and that datum is skipped.
					s = s.replaceFirst("@", "" + sValue);
				} catch (Throwable error) {
				}
			}
			return s;
		} else {
			return s;
		}

	}

	public interface ExceptionTranslater {
		public String translateException(Object s);
	}

}
