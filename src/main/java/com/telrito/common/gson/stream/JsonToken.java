/*
 * Lists the kinds of token a JSON stream reader can report.
 */
package com.telrito.common.gson.stream;

public enum JsonToken {

  BEGIN_ARRAY,

  END_ARRAY,

  BEGIN_OBJECT,

  END_OBJECT,

  NAME,

  STRING,

  NUMERIC,

  LONG,


  BOOLEAN,

  NULL,

  END_DOCUMENT
}
