/*
 * Serializable holder for a positional list of arguments, with typed getters that cast the element
 * at an index.
 */
package com.telrito.common.util;

import java.io.Serializable;

public class UserParam implements Serializable {
	private static final long serialVersionUID = 6266512197412042138L;
	
	Object[] _params =null;
	public UserParam(Object...params) {
		_params = params;
	}
	
	public Object[] getParams(){
		return _params;
	}
	
	/**
	 * Returns null for a null array or an index past the end. With three params, index 2 gives the
	 * third one and index 3 gives null.
	 */
	public Object getParam(int index){
		if(_params== null) return null;
		
		if(_params.length>=index+1){
			return _params[index];
		}
		return null;
	}
	
	/**
	 * A missing or null param throws NullPointerException while unboxing, and a param of another
	 * type, such as a Long, throws ClassCastException.
	 */
	public int getInt(int index){
		return (Integer)getParam(index);
	}
	public long getLong(int index){
		return (Long)getParam(index);
	}
	public float getFloat(int index){
		return (Float)getParam(index);
	}
	public double getDouble(int index){
		return (Double)getParam(index);
	}
	public boolean getBoolean(int index){
		return (Boolean)getParam(index);
	}
	public String getString(int index){
		return (String)getParam(index);
	}

}
