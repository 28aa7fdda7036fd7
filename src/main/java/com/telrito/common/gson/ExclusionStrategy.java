/*
 * Two predicates that decide whether a given field, or a whole class, is skipped.
 */
package com.telrito.common.gson;

public interface ExclusionStrategy {
    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);
}
