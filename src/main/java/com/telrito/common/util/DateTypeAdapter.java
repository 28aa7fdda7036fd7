/*
 * Gson adapter that turns java.util.Date into a JSON string and back, delegating the text format
 * to Utils.parseUtcDate and Utils.utcDateToString. A null Date and a JSON null map to each other
 * in both directions.
 */
package com.telrito.common.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

/** Date对象json转换器 */
public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

   public Date deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext) throws JsonParseException
    {
        if (paramJsonElement.isJsonNull()) {
            return null;
        }
        // The element's string form is handed to the parser. A ParseException from the parser is
        // rethrown as Gson's JsonParseException, so callers of Gson see a single exception type.
        String dateString = paramJsonElement.getAsString();
        try
        {
            return dateString == null ? null : Utils.parseUtcDate(dateString);
        }catch (ParseException e){
        	throw new JsonParseException(e);
        }
    }
    
	@Override
	public JsonElement serialize(Date paramT, Type paramType, JsonSerializationContext paramJsonSerializationContext) {
		// A null Date is written as JsonNull rather than omitted or turned into a string.
		return paramT == null ? JsonNull.INSTANCE : new JsonPrimitive(Utils.utcDateToString(paramT));
	}

    
}
