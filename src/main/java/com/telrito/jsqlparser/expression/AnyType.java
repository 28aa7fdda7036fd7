/*
 * Records which keyword, ANY or SOME, a quantified comparison used.
 */
package com.telrito.jsqlparser.expression;

public enum AnyType {

    ANY,
    SOME;

}
