/*
 * Parses text such as TIMESTAMP 'value' into a type keyword and the unquoted value, and prints it
 * back in that form. The DateTime enum maps each keyword to the matching typed literal, and
 * valueOf uses it to return a DateValue, TimeValue or TimestampValue instead of an instance of
 * this class.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.common.util.Pair;
import com.telrito.jsqlparser.SqlVisitException;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A date/time literal of the form TYPE 'value', e.g. DATE '2004-11-23'.
 */
public class DateTimeLiteralExpression extends ConstantExpressionImpl<String> {

    private static final long serialVersionUID = 1L;

    public enum DateTime {
        DATE {
            @Override
            public ConstantExpression<Date> from(String value) {
                return DateValue.valueOf(value);
            }
        },
        TIME {
            @Override
            public ConstantExpression<Time> from(String value) {
                return TimeValue.valueOf(value);
            }
        },
        TIMESTAMP {
            @Override
            public ConstantExpression<Timestamp> from(String value) {
                return TimestampValue.valueOf(value);
            }
        };

        public abstract ConstantExpression<?> from(String value);
    }

    /**
     * Strips the first and last character when the text starts with a single quote, and otherwise
     * returns it whole; empty input throws StringIndexOutOfBoundsException.
     */
    public static String parseValue(String value) {
        if (value.charAt(0) == quotation)
            return value.substring(1, value.length() - 1);
        else
            return value.substring(0, value.length());
    }

    /**
     * Splits at the first single quote: for "TIME '10:15:00'" the trimmed prefix TIME selects the
     * type, and the rest unquotes to 10:15:00.
     */
    public static Pair<String, DateTime> escapeValue(String value) {
        int pos = value.indexOf(quotation);
        if (pos < 0)
            throw new IllegalArgumentException("format error :" + value);
        // The enum lookup is exact and case-sensitive, so a lowercase or unknown keyword throws
        // IllegalArgumentException.
        DateTime type = DateTime.valueOf(value.substring(0, pos).trim());
        return new Pair<String, DateTime>(parseValue(value.substring(pos)), type);
    }

    private DateTime type;

    public DateTimeLiteralExpression() {
        // Leaves type null, so getStringValue needs setType or setStringValue to be called first.
        super(String.class, "");
    }

    protected DateTimeLiteralExpression(Pair<String, DateTime> value) {
        super(String.class, value.left);
        this.type = value.right;
    }

    public DateTimeLiteralExpression(String value) {
        this(escapeValue(value));
    }

    public DateTimeLiteralExpression(String value, DateTime type) {
        super(String.class, parseValue(value));
        this.type = type;
    }

    public DateTime getType() {
        return type;
    }

    public void setType(DateTime type) {
        this.type = type;
    }

    @Override
    public String getStringValue() {
        // Rebuilds the keyword form, so a parsed literal prints as it was read, apart from spacing
        // around the keyword.
        return new StringBuilder().append(type.name()).append(" ").append(quotation).append(value).append(quotation).toString();
    }

    @Override
    public void setStringValue(String string) {
        Pair<String, DateTime> v = escapeValue(string);
        value = v.left;
        type = v.right;
    }

    public static ConstantExpression<?> valueOf(String value) {
        Pair<String, DateTime> v = escapeValue(value);
        return v.right.from(v.left);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) throws SqlVisitException {
        expressionVisitor.visit(this);
    }

}
