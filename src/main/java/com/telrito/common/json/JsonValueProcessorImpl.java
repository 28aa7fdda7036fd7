/*
 * Formats java.util.Date values as text while json-lib serializes; the JsonConfig built by
 * JsonUtils registers it for Date. Any value that is not a Date passes through unchanged. Both
 * object properties and array elements go through the same process method, using one formatter
 * that is fixed at construction.
 */
package com.telrito.common.json;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

public class JsonValueProcessorImpl implements JsonValueProcessor {
	   public static final String Default_DATE_PATTERN = "yyyyMMdd HH:mm:ss.S";
	     
	    
	   final SimpleDateFormat dateFormat;
	    
	    
	  public JsonValueProcessorImpl() {
		  this(Default_DATE_PATTERN);
	  }	 
	    
	   public JsonValueProcessorImpl(String format) {
		   dateFormat = getDataFormat(format);
	  }
	   
	   /**
	    * A null pattern (NullPointerException) or an invalid pattern (IllegalArgumentException)
	    * both fall back to Default_DATE_PATTERN, so construction does not fail on a bad format.
	    */
	   private SimpleDateFormat getDataFormat(String  format) {
		   try {
			   return new SimpleDateFormat(format);
		   } catch (Exception e) {
			   return new SimpleDateFormat(Default_DATE_PATTERN);
		   }
	   }
	 
	  @Override 
	  public Object processArrayValue(Object value, JsonConfig jsonConfig) { 
		  return process(value);
	  }
	 
	  private Object process(Object value) {
		  if (value instanceof Date) {
			  return dateFormat.format((Date) value);
		  } else {
		  return value;  }
	  }
	  
	  @Override 
	  public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		  return process(value);
	  }
	   
}
