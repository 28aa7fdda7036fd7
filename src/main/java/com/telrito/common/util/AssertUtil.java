/*
 * Static argument checks; each failure throws IllegalArgumentException via error.
 */
package com.telrito.common.util;

public class AssertUtil{
	
	/**
	 * Appends " can not be null!", so "user" gives "user can not be null!"; assertNotNull2 uses
	 * msg unchanged.
	 */
	public static void assertNotNull(Object value, String msg){
		if(value==null) error(msg+" can not be null!");
	}
	
	public static void assertNotNull2(Object value, String msg){
		if(value==null) error(msg);
	}
	
	public static void assertTrue(boolean v, String msg){
		if(!v) error(msg);
	}
	
	public static void assertFalse(boolean v, String msg){
		assertTrue(!v, msg);
	}
	
	public static void error(String msg){
		throw new IllegalArgumentException(msg);
	}

}
