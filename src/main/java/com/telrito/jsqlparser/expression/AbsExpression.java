/*
 * Base for expression nodes: it holds the result type reported by getEgressType, renders itself
 * through SelectUtils in toString, and offers static helpers that strip identifier quotes.
 */
package com.telrito.jsqlparser.expression;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.parser.ASTNodeAccessImpl;
import com.telrito.jsqlparser.util.SelectUtils;

import java.util.Arrays;
import java.util.List;

public abstract class AbsExpression<T> extends ASTNodeAccessImpl implements Expression<T> {

    private static final long serialVersionUID = 1L;
    protected Class<?> clazz;
    protected static final List<Character> QuoteInRealRelObjectName = Arrays.asList('"', '`', '[');

    /**
     * True only for names longer than two characters that start with one of these characters; the
     * last character is not checked.
     */
    public static boolean realRelObjectNameWithQute(String name) {
        return name != null && name.length() > 2 ? QuoteInRealRelObjectName.contains(name.charAt(0)) : false;
    }

    /**
     * Drops the first and last character of a quoted name, so "`t1`" becomes "t1"; null or short
     * names are returned unchanged.
     */
    public static String stringWithoutQuote(String string) {
        if (realRelObjectNameWithQute(string))
            return string.substring(1, string.length() - 1);
        return string;
    }

    protected AbsExpression(Class<?> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Class<?> getEgressType() {
        return clazz;
    }

    protected void setEgressType(Class<?> clazz) {
        this.clazz = clazz;
    }

    @Override
    public String toString() {
        try {
            return SelectUtils.toString(this);
        } catch (SqlVisitException e) {
            return "error";
        }
    }

    @Override
    public AbsExpression<T> clone() {
        return (AbsExpression<T>) super.clone();
    }

}
