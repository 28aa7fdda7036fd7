/*
 * Runnable base that carries constructor arguments into the run method that subclasses supply. Its
 * getters read those arguments by position.
 */
package com.telrito.common.util;

public abstract class UserRunnable implements Runnable{
	Object[] _params =null;
	
	public UserRunnable(Object...params) {
		_params = params;
	}
	
	public Object[] getParams(){
		return _params;
	}
	
	/**
	 * With two params, index 1 gives the second one and index 2 gives null; a null array also
	 * gives null.
	 */
	public Object getParam(int index){
		if(_params== null) return null;
		
		if(_params.length>=index+1){
			return _params[index];
		}
		return null;
	}
	
	/**
	 * The primitive getters unbox, so a missing or null param makes them throw
	 * NullPointerException.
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
