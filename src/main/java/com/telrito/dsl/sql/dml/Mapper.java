/*
 * Turns a bean into a map from a table's column paths to their values.
 */
package com.telrito.dsl.sql.dml;

import com.querydsl.core.types.Path;
import com.querydsl.sql.RelationalPath;

import java.util.Map;

public interface Mapper<T> {

	Map<Path<?>,Object> createMap(RelationalPath<?> path, T bean);
}
