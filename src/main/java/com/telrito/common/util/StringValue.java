/*
 * Holds a string decoded from a single-quoted literal form and exposes it through Number's
 * conversions, boolean parsing, equality and ordering. The constructor strips unpaired quotes,
 * turns each doubled quote into one, and stores the result once. Every other method reads that
 * stored text and parses it on each call, so the numeric getters throw NumberFormatException
 * whenever it isn't a number.
 */
package com.telrito.common.util;

/**
 * 本类用来表示 常量字符串 <br><br>
 * 1，该字符串以 单引號' 为前缀和后缀 <br>
 * 2，以' 开始，以'结束，其中两个连续的 '' 表示一个 ' <br>
 */
public class StringValue extends Number implements Comparable<StringValue>{
    private static final long serialVersionUID = -4254386311114904585L;
    private String value;
    /**
     * Scans with a one-char lookbehind held in perChar, where 0 means nothing is pending. Tracing
     * 'ab''c' gives ab'c: the outer quotes are dropped and the inner pair yields one quote. Empty
     * input leaves an empty value, and a null argument throws at length().
     */
    public StringValue(String v){
        int length = v.length();
        char perChar = 0;
        StringBuffer buf = new StringBuffer();
        boolean hasSlash = false;
        for(int i = 0 ; i < length ; i ++){
            char vChar = v.charAt(i);
            if(perChar == '\''){
                if(perChar == vChar){
                    buf.append(String.valueOf(perChar));
                    perChar = 0;
                }else{
                    hasSlash = !hasSlash;
                    perChar = vChar;
                }
            }else{
                if(perChar != 0)
                    buf.append(String.valueOf(perChar));
                perChar = vChar;
            }
            // Flushes the last pending char at the final index, because the loop only appends a
            // char once its successor has been seen; a trailing lone quote is dropped.
            if(i==length-1 && perChar != '\'' && perChar != 0)
                buf.append(String.valueOf(perChar));
        }
        value = buf.toString();
    }

	/* (non-Javadoc)
	 * @see java.lang.Number#intValue()
	 */
    @Override
    public int intValue() throws NumberFormatException {
        return Integer.parseInt(value);
    }

	/* (non-Javadoc)
	 * @see java.lang.Number#longValue()
	 */
    @Override
    public long longValue() throws NumberFormatException {
        return Long.parseLong(value);
    }

	/* (non-Javadoc)
	 * @see java.lang.Number#floatValue()
	 */
    @Override
    public float floatValue() throws NumberFormatException{
        return Float.parseFloat(value);
    }

	/* (non-Javadoc)
	 * @see java.lang.Number#doubleValue()
	 */
    @Override
    public double doubleValue() throws NumberFormatException{
        return Double.parseDouble(value);
    }

    public boolean booleanValue(){
        return Boolean.valueOf(value);
    }

    @Override
    public boolean equals(Object obj){
        // A null argument counts as equal when the decoded text is empty.
        if(null == obj){
            if(null==value || value.equals(""))
                return true;
            return false;
        }
        try{
            // Numeric boxes are compared by parsing this value, so new StringValue("42") equals
            // Integer 42, while a non-numeric value reaches the catch and yields false.
            if((obj instanceof String) || (obj instanceof StringValue)){
                return null != value && value.equals(obj.toString());
            }else if(obj instanceof Integer){
                return ((Integer) obj).intValue() == intValue();
            }else if(obj instanceof Long){
                return ((Long) obj).longValue() == longValue();
            }else if(obj instanceof Double){
                return ((Double) obj).doubleValue() == doubleValue();
            }else if(obj instanceof Float){
                return ((Float) obj).floatValue() == floatValue();
            }else if(obj instanceof BooleanValue){
                return ((BooleanValue) obj).booleanValue() == booleanValue();
            }
        }catch(NumberFormatException e){
            return false;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(StringValue anotherDouble) {
        // Orders by plain String comparison, not numerically, so "10" sorts before "9".
        return compare(value, anotherDouble.value);
    }

    public static int compare(String d1, String d2) {
        return d1.compareTo(d2);
    }

    @Override
    public String toString(){
        return value;
    }

}
