package com.telrito.dsl.sql;

/**
 * The set operations that join two queries.
 */
public enum SQLUnionType {
    UNION,
    UNION_ALL,
    INTERSECT,
    EXCEPT
}
