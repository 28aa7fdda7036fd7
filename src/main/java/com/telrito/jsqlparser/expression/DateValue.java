package com.telrito.jsqlparser.expression;

import java.sql.Date;

/**
 * The creation of an object of this class is easiest by using the constructors. In both cases the specified value has
 * to match the specified format, otherwise an IllegalArgumentException is thrown. Example: String: DateValue("'2004-11-23'");
 * Expression: DateValue(Date.valueOf("2004-11-23")); Please note that escaping of the normal sql-format "{d
 * '2004-11-23'}" is not supported by this class.
 */
public class DateValue extends ConstantExpressionImpl<Date> {

    private static final long serialVersionUID = 1L;

    /**
     * Accepts quoted or unquoted text, e.g. "'2004-11-23'" or "2004-11-23"; Date.valueOf needs
     * yyyy-mm-dd and throws IllegalArgumentException otherwise.
     */
    public static Date parseValue(String value) {
        if (value.charAt(0) == quotation)
            return Date.valueOf(value.substring(1, value.length() - 1));
        else
            return Date.valueOf(value.substring(0, value.length()));
    }

    public DateValue(String value) {
        super(Date.class, parseValue(value));
    }

    public DateValue(Date value) {
        super(Date.class, value);
    }

    @Override
    public String getStringValue() {
        return "{d '" + this.value + "'}";
    }

    @Override
    public void setStringValue(String string) {
        this.value = parseValue(string);
    }

    public static DateValue valueOf(Date value) {
        return new DateValue(value);
    }

    public static DateValue valueOf(String value) {
        return new DateValue(value);
    }

}
