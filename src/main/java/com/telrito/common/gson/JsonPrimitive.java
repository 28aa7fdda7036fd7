package com.telrito.common.gson;

import com.telrito.common.gson.internal.LazilyParsedNumber;
import com.telrito.common.util.TypeUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * A class representing a Json primitive value. A primitive value
 * is either a String, a Java primitive, or a Java primitive
 * wrapper type.
 */
public final class JsonPrimitive extends JsonElement {
  private final Object value;

  /**
   * Create a primitive containing a boolean value.
   * 
   * @param bool the value to create the primitive with.
   */
  public JsonPrimitive(Boolean bool) {value=Objects.requireNonNull(bool);}

  /**
   * Create a primitive containing a {@link Number}.
   * 
   * @param number the value to create the primitive with.
   */
  public JsonPrimitive(Number number) {value=Objects.requireNonNull(number);}

  /**
   * Create a primitive containing a String value.
   * 
   * @param string the value to create the primitive with.
   */
  public JsonPrimitive(String string) {value=Objects.requireNonNull(string);}

  /**
   * Create a primitive containing a character. The character is turned into a one character
   * String since Json only supports String.
   * 
   * @param c the value to create the primitive with.
   */
  public JsonPrimitive(Character c) {value=Objects.requireNonNull(c).toString();}

  @Override
  public JsonPrimitive deepCopy() { return this; }

  /**
   * Check whether this primitive contains a boolean value.
   * 
   * @return true if this primitive contains a boolean value, false otherwise.
   */
  public boolean  isBoolean() { return value.getClass()==Boolean.class; }

  @Override Boolean getAsBooleanWrapper()  {return (Boolean) value;}

  @Override
  public boolean getAsBoolean() {return TypeUtils.castToBoolean(value);}

  /**
   * Check whether this primitive contains a Number.
   * 
   * @return true if this primitive contains a Number, false otherwise.
   */
  public boolean isNumber() {return TypeUtils.isNumber(value);}

  public boolean isFloater() {return isNumber() && !isIntegral();}

  
  @Override
  public Number getAsNumber() {return isString()?new LazilyParsedNumber((String) value):(Number) value;}
  
  /**
   * Check whether this primitive contains a String value.
   * 
   * @return true if this primitive contains a String value, false otherwise.
   */
  public boolean isString() {return value.getClass()==String.class;}

  @Override
  public String getAsString() {return TypeUtils.castToString(value);}
    

  @Override
  public double getAsDouble() { return TypeUtils.castToDouble(getLazilyParsedObjectNumberAsWarp(value,false)); }

  @Override
  public BigDecimal getAsBigDecimal() {return TypeUtils.castToBigDecimal(getLazilyParsedObjectNumberAsWarp(value,false));}

  @Override
  public BigInteger getAsBigInteger() {return TypeUtils.castToBigInteger(getLazilyParsedObjectNumberAsWarp(value,true));}
  
  @Override
  public float getAsFloat() {return TypeUtils.castToFloat(getLazilyParsedObjectNumberAsWarp(value,false));}
  
  @Override
  public long getAsLong() {return TypeUtils.castToLong(getLazilyParsedObjectNumberAsWarp(value,true), true);}
  
  @Override
  public short getAsShort() {return TypeUtils.castToShort(getLazilyParsedObjectNumberAsWarp(value,true), true);}
  
  @Override
  public int getAsInt() {return TypeUtils.castToInt(getLazilyParsedObjectNumberAsWarp(value,true), true);}
  
  @Override
  public byte getAsByte() {return TypeUtils.castToByte(getLazilyParsedObjectNumberAsWarp(value,true), true);}
  
  @Override
  public char getAsCharacter() {return TypeUtils.castToChar(value);}


  @Override
  public int hashCode() {
    if (this.value == null) return 31;

    if (isIntegral()) {
      long value = getAsNumber().longValue();
      return (int)(value ^ (value >>> 32));
    } 
    if (this.value instanceof Number) { 
      long value = Double.doubleToLongBits(getAsNumber().doubleValue());
      return (int)(value ^ (value >>> 32));
    } 
    return this.value.hashCode();
  }

  @Override
  public boolean equals(Object obj) { 
    if (this == obj) return true; 
    if (obj == null || getClass() != obj.getClass()) return false; 
    JsonPrimitive other = (JsonPrimitive)obj;
    if (this.value == null) return other.value == null; 

    if (isIntegral() && other.isIntegral()) {
      BigInteger a=TypeUtils.castToBigInteger(this.value);
      BigInteger b=TypeUtils.castToBigInteger(other.value);
      return Objects.equals(a, b);
    }  

    if (this.value instanceof Number && other.value instanceof Number) { 
      BigDecimal a=TypeUtils.castToBigDecimal(this.value);
      BigDecimal b=TypeUtils.castToBigDecimal(other.value);
      return Objects.equals(a, b);
    } 
    return this.value.equals(other.value);
  }

  @Override
  public boolean isJsonPrimitive() {
    return true;
  }

  public boolean isIntegral() {return TypeUtils.isIntegral(this.value);}
  
  private static Object getLazilyParsedObjectNumberAsWarp(Object value,boolean toLong) {
    if (value instanceof LazilyParsedNumber) {
      LazilyParsedNumber num = (LazilyParsedNumber) value;
      return toLong?num.toBigInteger():num.toBigDecimal();
    }
    return value;
  }
}
