/*
 * Contract for statement converters: deParse must run first, then getSQLs, getCause and excute
 * read its result.
 */
package com.telrito.jsqlparser.util.deparser;

import com.telrito.dsl.core.dml.StatementClause;
import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.statement.Statement;

import java.util.List;

public interface StatDeparser<T extends Statement,C extends StatementClause<C>> {

    void deParse(T statement) throws SqlVisitException;


    /**
     * Returns only the first rendered statement, and throws if getSQLs returns an empty list.
     */
    default String getSQL() {
        return getSQLs().get(0);
    }

    List<String> getSQLs();

    C getCause();


    Object excute() ;

    default boolean isSelect(){
        return false;
    }
}
