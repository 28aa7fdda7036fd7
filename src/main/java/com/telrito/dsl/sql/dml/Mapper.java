package com.telrito.dsl.sql.dml;

import com.telrito.dsl.core.types.Path;
import com.telrito.dsl.sql.RelationalPath;

import java.util.Map;

/**
 * Turns one bean into column-to-value pairs for the given table path.
 */
public interface Mapper<T> {

	Map<Path<?>,Object> createMap(RelationalPath<?> path, T bean);
}
