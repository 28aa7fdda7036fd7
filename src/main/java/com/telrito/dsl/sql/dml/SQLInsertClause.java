/*
 * Supplies the constructor overloads for an insert clause on a relational path; every other member
 * is inherited from AbstractSQLInsertClause. Overloads that take SQLTemplates wrap them in a new
 * Configuration. Overloads without an overwrite flag pass false. Overloads with a SQLQuery hand it
 * to the superclass together with the entity. Each overload accepts either a Connection or a
 * Provider<Connection>.
 */
package com.telrito.dsl.sql.dml;

import com.telrito.dsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.telrito.dsl.sql.SQLQuery;
import com.telrito.dsl.sql.SQLTemplates;

import java.sql.Connection;

import javax.inject.Provider;

/**
 * SQLInsertClause defines an insert statement.
 */
public class SQLInsertClause extends AbstractSQLInsertClause<SQLInsertClause> {

    /**
     * Fills in overwrite=false and then passes through the templates overload, so the
     * Configuration is built in one place.
     */
    public SQLInsertClause(Connection connection, SQLTemplates templates, RelationalPath<?> entity) {
        this(connection, templates, false, entity);
    }

    /**
     * The Configuration is created from the templates alone, so it carries no settings from any
     * other Configuration instance.
     */
    public SQLInsertClause(Connection connection, SQLTemplates templates, boolean overwrite, RelationalPath<?> entity) {
        this(connection, new Configuration(templates), overwrite, entity);
    }
    
    public SQLInsertClause(Connection connection, SQLTemplates templates, RelationalPath<?> entity, SQLQuery<?> subQuery) {
        this(connection, templates, false, entity, subQuery);
    }
    
    public SQLInsertClause(Connection connection, SQLTemplates templates, boolean overwrite, RelationalPath<?> entity, SQLQuery<?> subQuery) {
        this(connection, new Configuration(templates), overwrite, entity, subQuery);
    }

    public SQLInsertClause(Connection connection, Configuration configuration, RelationalPath<?> entity, SQLQuery<?> subQuery) {
        this(connection, configuration, false, entity, subQuery);
    }

    /**
     * All Connection overloads that take a subquery end here; the others end at the four-argument
     * overwrite constructor below.
     */
    public SQLInsertClause(Connection connection, Configuration configuration, boolean overwrite, RelationalPath<?> entity, SQLQuery<?> subQuery) {
        super(connection, configuration, overwrite, entity, subQuery);
    }

    public SQLInsertClause(Connection connection, Configuration configuration, RelationalPath<?> entity) {
        this(connection, configuration, false, entity);
    }

    public SQLInsertClause(Connection connection, Configuration configuration, boolean overwrite, RelationalPath<?> entity) {
        super(connection, configuration, overwrite, entity);
    }

    /**
     * The Provider overloads mirror the Connection ones: the forms without a flag default
     * overwrite to false, and only the flagged forms call super.
     */
    public SQLInsertClause(Provider<Connection> connection, Configuration configuration, RelationalPath<?> entity, SQLQuery<?> subQuery) {
        this(connection, configuration, false, entity, subQuery);
    }
    
    public SQLInsertClause(Provider<Connection> connection, Configuration configuration, boolean overwrite, RelationalPath<?> entity, SQLQuery<?> subQuery) {
        super(connection, configuration, overwrite, entity, subQuery);
    }
    
    public SQLInsertClause(Provider<Connection> connection, Configuration configuration, RelationalPath<?> entity) {
        this(connection, configuration, false, entity);
    }
    
    public SQLInsertClause(Provider<Connection> connection, Configuration configuration, boolean overwrite, RelationalPath<?> entity) {
        super(connection, configuration, overwrite, entity);
    }

}
