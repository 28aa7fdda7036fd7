/*
 * Looks up optional replacement names for a schema-qualified table and for a column within one.
 */
package com.telrito.dsl.sql.namemapping;

import com.google.common.base.Optional;
import com.querydsl.sql.SchemaAndTable;

public interface NameMapping {

	public Optional<String> getColumnOverride(SchemaAndTable tableName, String colName);

	public Optional<SchemaAndTable> getOverride(SchemaAndTable tableName);

}
