package com.telrito.client.util;

/**
 * The class of IP address value
 */
public class IPValue {

	/**
	 * an array of [0..255] integers.
	 */
	private String[] value = new String[4];

	/**
	 * Default constructor
	 */
	public IPValue() {
	}

	/**
	 * a constructor
	 * 
	 * @param _ipValue
	 *            an array of [0..255] integers.
	 */
	public IPValue(String[] _ipValue) {
		// The caller's array is stored as is, so later changes to it show here.
		value = _ipValue;
	}

	/**
	 * transfer a string to IP value.
	 * 
	 * @param ipValue
	 *            string of IP address
	 */
	public IPValue(String ipValue) {
		int counter = 0;
		StringBuffer sb = new StringBuffer(3);
		// More than three dots overflow the array. A trailing dot leaves the last entry null, e.g.
		// "1.2.3." gives {"1","2","3",null}.
		for (int i = 0, length = ipValue.length(); i < length; i++) {
			char c = ipValue.charAt(i);
			if (c != '.') {
				sb.append(c);
			} else {
				value[counter] = sb.toString();
				counter++;
				sb.setLength(0);
			}
		}

		if (sb.length() > 0) {
			value[counter] = sb.toString();
		}
	}

	/**
	 * 
	 * @return String
	 */
	public String toString() {
		// Only the first entry is checked; other null entries print as "null".
		if (value[0] == null)
			return "...";

		StringBuffer sb = new StringBuffer();
		sb.append(value[0]);
		sb.append(".");
		sb.append(value[1]);
		sb.append(".");
		sb.append(value[2]);
		sb.append(".");
		sb.append(value[3]);

		return sb.toString();
	}

	/**
	 * Get the address array.
	 * 
	 * @return String[] an array of integers.
	 */
	public String[] getValue() {
		return value;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isValidValue() {
		// Valid means all entries are non-empty; digits and the 0-255 range are not checked.
		if (value != null) {
			for (int i = 0; i < value.length; i++)
				if (value[i] == null || value[i].equals("")) {
					return false;
				}
			return true;
		} else {
			return false;
		}
	}
}
