/*
 * Holds a set of strings as a Number whose numeric conversions all throw. It can be built empty,
 * from a copy of a HashSet, or by parsing quoted, comma-separated text. containString tests
 * whether the set holds a trimmed string.
 */
package com.telrito.common.util;

import java.util.HashSet;

public class StringSetValue extends Number {
	private static final long serialVersionUID = 7188396742856363777L;
	
	private HashSet<String> value = null;
	public StringSetValue() {
		super();
		value = new HashSet<String>();
	}

	public StringSetValue(HashSet<String> v) {
		super();
		value = (HashSet<String>)v.clone();
	}
	
	/**
	 * Splits only on a comma that directly follows a closing quote, and two quotes in a row add
	 * one literal quote. For example, "'a','b'" gives {a, b}, while "'a,b'" keeps the comma and
	 * gives {a,b}. Each item is trimmed before it is added.
	 */
	public StringSetValue(String v ) {
		this();
		// 解出每个元素
		int length = v.length();
		char perChar = 0;
		StringBuffer buf = new StringBuffer();
		boolean hasSlash = false;
		
		for( int i = 0 ; i < length ; i++){
			char vChar = v.charAt(i);
			if(perChar == '\''){
				if( perChar == vChar){
					buf.append(String.valueOf(perChar));
					perChar = 0 ; 
				}else{
					hasSlash = !hasSlash;
					if(!hasSlash && vChar==','){
						value.add(buf.toString().trim());
						buf = new StringBuffer();
						perChar = 0;
						continue;
					}
					perChar = vChar;
				}
			}else{
				if(perChar != 0){
					buf.append(String.valueOf(perChar));
				}
				perChar = vChar;
			}
			if(i == length-1){
				if(perChar != '\''){
					buf.append(String.valueOf(perChar));
				}
			}
		}
		if(buf.length() > 0 ){
			value.add(buf.toString().trim());
		}
	}
	
	/**
	 * Every numeric conversion throws NumberFormatException, so this value must never be used as
	 * an actual number.
	 */
	public double doubleValue() {
		throw new NumberFormatException("not supported");
	}

	public float floatValue() {
		throw new NumberFormatException("not supported");
	}

	public int intValue() {
		throw new NumberFormatException("not supported");
	}

	public long longValue() {
		throw new NumberFormatException("not supported");
	}
	
	public String toString() {
		return value.toString();
	}

	public boolean containString(StringValue s) {
		return value.contains(s.toString().trim());
	}
	
}
