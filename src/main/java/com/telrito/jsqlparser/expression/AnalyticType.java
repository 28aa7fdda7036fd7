/*
 * Kinds of analytic clause: OVER or WITHIN GROUP.
 */
package com.telrito.jsqlparser.expression;

public enum AnalyticType {

    OVER,
    WITHIN_GROUP;

}
