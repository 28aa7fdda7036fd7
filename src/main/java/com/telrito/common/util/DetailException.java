/*
 * Checked exception that keeps a message and a detail text in public fields instead of Exception's
 * own message.
 */
package com.telrito.common.util;

public class DetailException extends Exception {
	private static final long serialVersionUID = 4054693773993843617L;
	public String	m_sMsg		= "";

	public String	m_sDetailMsg	= "";

	public DetailException(String sMsg,String sDetail)
	{
		m_sMsg = sMsg;
		m_sDetailMsg=sDetail;
	}


}
