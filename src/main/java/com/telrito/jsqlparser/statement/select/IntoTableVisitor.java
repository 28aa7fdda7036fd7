/*
 * A callback that takes a Table; unlike FromItemVisitor it declares no checked exception.
 */
package com.telrito.jsqlparser.statement.select;

import com.telrito.jsqlparser.schema.Table;

public interface IntoTableVisitor {
    void visit(Table tableName);
}
