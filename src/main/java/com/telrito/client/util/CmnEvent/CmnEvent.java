/*
 * Holds an event key plus an optional parameter array, and reads those parameters by index, either
 * raw or converted through ToolUtilities. Static helpers join two keys with a separator and split
 * them back apart at the separator's first occurrence. Conversion failures come back as unchecked
 * exceptions.
 */
package com.telrito.client.util.CmnEvent;

import com.telrito.common.util.ToolUtilities;

/**
 * common event
 *
 */

public class CmnEvent implements CmnEventIntf {

	private static final long serialVersionUID = 3088239788354042425L;
	String _Key = "";
	Object[] _params = null;

	/**
	 * For example, combinKey("a","b") gives "a" + COMBIN_KEY_SEP + "b", and from that getKey1
	 * returns "a" and getKey2 returns "b".
	 */
	public static final String COMBIN_KEY_SEP = "-.^&_&^.-";
	// combin key is <key1><COMBIN_KEY_SEP><key2>
	public static String combinKey(String key1 , String key2){
		return key1 + COMBIN_KEY_SEP + key2;
	}
	
	// get key1 of the combined key
	public static String getKey1(String combinKey){
		// A key without the separator yields "" from both getKey1 and getKey2.
		int iPos = combinKey.indexOf(COMBIN_KEY_SEP);
		if( iPos >= 0 )
			return combinKey.substring(0, iPos );
		else
			return "";
	}
	// get key2 of the combined key
	public static String getKey2(String combinKey){
		int iPos = combinKey.indexOf(COMBIN_KEY_SEP);
		if( iPos >= 0 )
			return combinKey.substring(iPos + COMBIN_KEY_SEP.length());
		else
			return "";
	}

	/**
	 * event with no parameters
	 * 
	 * @param sKey
	 */
	public CmnEvent(String sKey) {
		// This form leaves _params null, so every getParam call returns null.
		_Key = sKey;
	}

	@Override
	public String getKey() {
		return _Key;
	}

	/**
	 * construct
	 * 
	 * @param sKey
	 * @param params
	 */
	public CmnEvent(String sKey, Object... params) {
		_Key = sKey;
		_params = params;
	}

	@Override
	public Object[] getParams() {
		return _params;
	}

	@Override
	public Object getParam(int index) {
		if (_params == null)
			return null;

		// An index past the end gives null rather than an exception, e.g. with 2 params, index 2
		// fails 2 < 3.
		if (_params.length < index + 1)
			return null;

		return _params[index];
	}

	@Override
	public int getInt(int index) {
		try {
			return ToolUtilities.getInteger(getParam(index));
		} catch (Exception exp) {
			// Any exception from the conversion is rethrown unchecked, so the typed getters
			// declare no throws.
			throw new RuntimeException(exp);
		}

	}

	@Override
	public long getLong(int index) {
		try {
			return ToolUtilities.getLong(getParam(index));
		} catch (Exception exp) {
			throw new RuntimeException(exp);
		}

	}

	@Override
	public float getFloat(int index) {
		try {
			return ToolUtilities.getFloat(getParam(index));
		} catch (Exception exp) {
			throw new RuntimeException(exp);
		}

	}

	@Override
	public double getDouble(int index) {
		try {
			return ToolUtilities.getDouble(getParam(index));
		} catch (Exception exp) {
			throw new RuntimeException(exp);
		}

	}

	@Override
	public boolean getBoolean(int index) {
		try {
			return ToolUtilities.getBoolean(getParam(index));
		} catch (Exception exp) {
			throw new RuntimeException(exp);
		}

	}

	@Override
	public String getString(int index) {
		try {
			// Passes "" to ToolUtilities.getString as its fallback value.
			return ToolUtilities.getString(getParam(index), "");
		} catch (Exception exp) {
			throw new RuntimeException(exp);
		}

	}

	/**
	 * to string
	 */
	public String toString() {
		return this.getKey() + " = " + ToolUtilities.logString(getParams(), false) ;
	}
	
}
