package com.telrito.dsl.sql.codegen;

import com.querydsl.codegen.EntityType;
import com.querydsl.sql.SchemaAndTable;
import com.telrito.dsl.sql.codegen.support.ForeignKeyData;

/**
 * {@code NamingStrategy} defines the method names for names/identifiers
 */
public interface NamingStrategy {

    /**
     * Returns the property name for primary key in class.
     *
     * @param columnName column name
     * @param mgt        table
     */
    String getPropertyNameForPrimaryKey(String columnName, EntityType mgt);

    /**
     * Returns the property name for a foreign key.
     *
     * @param columnName column name
     * @param mgt        table
     */
    String getPropertyNameForForeignKey(String columnName, EntityType mgt);

    /**
     * Returns the property name for an inverse foreign key.
     *
     * @param foreignCE foreign entity type
     * @param mgt       table
     */
    String getPropertyNameForInverseForeignKey(String foreignCE, EntityType mgt);

    /**
     * @param columnName column name value
     * @param mgt        table
     * @return property name for the column
     */
    String getPropertyName(String columnName, EntityType mgt);

    /**
     * @param tableName table/view
     * @return class name for a table
     */
    String getClassName(String tableName);

    /**
     * Overload that receives the schema together with the table, so a strategy can let the class
     * name depend on both; the String overload gets only the table or view name.
     */
    String getClassName(SchemaAndTable st);

    /**
     * @param schema non empty schema (schema != null && schema.length() != 0 == true)
     * @param table  table/view
     * @return builds the schema/table name (if schema != null && schema.length =! 0)
     */
    String appendSchema(String schema, String table);

    /**
     * @return whether an EntityType should be generated
     */
    boolean shouldGenerateClass(SchemaAndTable st);

    /**
     * @param mgt table
     * @return package name for a table
     */
    String getPackage(String namePackage, SchemaAndTable mgt);

    /**
     * @param table table
     * @return instance variable name
     */
    String getDefaultVariableName(EntityType table);

    /**
     * @param table table
     * @return alias for table
     */
    String getDefaultAlias(EntityType table);

    /**
     * Returns the name for the primary key class for the given table
     */
    String getPrimaryKeysClassName();

    /**
     * Returns the name for the foreign key class for the given table
     */
    String getForeignKeysClassName();

    /**
     * Returns the table level variable name for the primary keys class
     */
    String getPrimaryKeysVariable(EntityType table);

    /**
     * Returns the table level variable name for the foreign keys class
     */
    String getForeignKeysVariable(EntityType table);


    /**
     * Returns true if a ForeignKey should be generated
     */
    boolean shouldGenerateForeignKey(SchemaAndTable table, ForeignKeyData foreignKey);

    /**
     * Returns the normalized table name
     */
    String normalizeTableName(String tableName);

    /**
     * Returns the normalized column name
     */
    String normalizeColumnName(String columnName);

    /**
     * @param schemal schema
     * @return normalized schema name.
     */
    String normalizeSchemaName(String schemal);
}
