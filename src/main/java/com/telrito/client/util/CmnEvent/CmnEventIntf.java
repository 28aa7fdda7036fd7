package com.telrito.client.util.CmnEvent;

import java.io.Serializable;

/**
 * evt interface
 *
 */
public interface CmnEventIntf extends Serializable {

	/**
	 * @return the key of the event
	 */
	public abstract String getKey();

	/**
	 * @return the params
	 */
	public abstract Object[] getParams();

	/**
	 * @return object on index
	 * @param index
	 */
	public abstract Object getParam(int index);

	/**
	 * @return int on index
	 * @param index
	 */
	public abstract int getInt(int index);

	/**
	 * @return long on index
	 * @param index
	 */
	public abstract long getLong(int index);

	/**
	 * @return float on index
	 * @param index
	 */
	public abstract float getFloat(int index);

	/**
	 * @return double on index
	 * @param index
	 */
	public abstract double getDouble(int index);

	/**
	 * @return boolean on index
	 * @param index
	 */
	public abstract boolean getBoolean(int index);

	/**
	 * @return String on index
	 * @param index
	 */
	public abstract String getString(int index);

}
