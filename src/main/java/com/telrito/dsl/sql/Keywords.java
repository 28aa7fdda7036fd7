/*
 * Loads reserved-word sets when the class initializes. Most sets come from keyword resource files
 * found through Querydsl's class, while Hive and MaxCompute are fixed lists here. Every set is
 * unmodifiable and upper case, so a lookup should upper-case the word first. A missing or
 * unreadable resource throws IllegalStateException during static initialization, so the class
 * fails to load along with any templates that use it.
 */
package com.telrito.dsl.sql;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Reserved words per database (upper case). The Querydsl lists come from the keyword files the
 * querydsl-sql jar ships; Hive and MaxCompute are the project's own.
 */
public final class Keywords {

    /**
     * Each name is the file name under /keywords/, and all of them are read eagerly as the class
     * initializes, even if only one dialect is used.
     */
    public static final Set<String> DEFAULT = read("default");
    public static final Set<String> CUBRID = read("cubrid");
    public static final Set<String> DB2 = read("db2");
    public static final Set<String> DERBY = read("derby");
    public static final Set<String> FIREBIRD = read("firebird");
    public static final Set<String> H2 = read("h2");
    public static final Set<String> HSQLDB = read("hsqldb");
    public static final Set<String> MYSQL = read("mysql");
    public static final Set<String> ORACLE = read("oracle");
    public static final Set<String> POSTGRESQL = read("postgresql");
    public static final Set<String> SQLITE = read("sqlite");
    public static final Set<String> SQLSERVER2005 = read("sqlserver2005");
    public static final Set<String> SQLSERVER2008 = read("sqlserver2008");
    public static final Set<String> SQLSERVER2012 = read("sqlserver2012");

    /**
     * words() does not change case, so entries in these lists must be written in upper case to
     * match the sets read from files.
     */
    public static final Set<String> HIVE = words("ALL", "ALTER", "AND", "ARRAY", "AS", "AUTHORIZATION", "BETWEEN",
            "BIGINT", "BINARY", "BOOLEAN", "BOTH", "BY", "CASE", "CAST", "CHAR", "COLUMN", "CONF", "CREATE", "CROSS",
            "CUBE", "CURRENT", "CURRENT_DATE", "CURRENT_TIMESTAMP", "CURSOR", "DATABASE", "DATE", "DECIMAL",
            "DELETE", "DESCRIBE", "DISTINCT", "DOUBLE", "DROP", "ELSE", "END", "EXCHANGE", "EXISTS", "EXTENDED",
            "EXTERNAL", "FALSE", "FETCH", "FLOAT", "FOLLOWING", "FOR", "FROM", "FULL", "FUNCTION", "GRANT", "GROUP",
            "GROUPING", "HAVING", "IF", "IMPORT", "IN", "INNER", "INSERT", "INT", "INTERSECT", "INTERVAL", "INTO",
            "IS", "JOIN", "LATERAL", "LEFT", "LESS", "LIKE", "LOCAL", "MACRO", "MAP", "MORE", "NONE", "NOT", "NULL",
            "OF", "ON", "OR", "ORDER", "OUT", "OUTER", "OVER", "PARTIALSCAN", "PARTITION", "PERCENT", "PRECEDING",
            "PRESERVE", "PROCEDURE", "RANGE", "READS", "REDUCE", "REVOKE", "RIGHT", "ROLLUP", "ROW", "ROWS",
            "SELECT", "SET", "SMALLINT", "TABLE", "TABLESAMPLE", "THEN", "TIMESTAMP", "TO", "TRANSFORM", "TRIGGER",
            "TRUE", "TRUNCATE", "UNBOUNDED", "UNION", "UNIQUEJOIN", "UPDATE", "USER", "USING", "UTC_TMESTAMP",
            "VALUES", "VARCHAR", "WHEN", "WHERE", "WINDOW", "WITH");

    public static final Set<String> MAXCOMPUTE = words("ADD", "AFTER", "ALL", "ALTER", "AND", "AS", "ASC",
            "BETWEEN", "BIGINT", "BOOLEAN", "BY", "CASE", "CAST", "COLUMN", "COMMENT", "CREATE", "CROSS", "CURRENT",
            "DATABASE", "DATETIME", "DESC", "DESCRIBE", "DISTINCT", "DISTRIBUTE", "DOUBLE", "DROP", "ELSE", "END",
            "EXISTS", "EXTERNAL", "FALSE", "FROM", "FULL", "FUNCTION", "GROUP", "HAVING", "IF", "IN", "INNER",
            "INSERT", "INTO", "IS", "JOIN", "LEFT", "LIFECYCLE", "LIKE", "LIMIT", "MAPJOIN", "NOT", "NULL", "ON",
            "OR", "ORDER", "OUTER", "OVER", "OVERWRITE", "PARTITION", "PARTITIONED", "RIGHT", "RLIKE", "SELECT",
            "SORT", "STRING", "TABLE", "THEN", "TRUE", "UNION", "VIEW", "WHEN", "WHERE");

    private Keywords() {
    }

    /**
     * Duplicate arguments collapse into one entry; an empty call gives an empty set.
     */
    private static Set<String> words(String... words) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(words)));
    }

    private static Set<String> read(String name) {
        Set<String> result = new HashSet<>();
        // The leading slash resolves from the class-path root through Querydsl's class loader; for
        // example "mysql" opens "/keywords/mysql". try-with-resources closes the stream on every
        // path.
        try (InputStream in = com.querydsl.sql.SQLTemplates.class.getResourceAsStream("/keywords/" + name)) {
            // getResourceAsStream returns null instead of throwing when the file is absent.
            if (in == null) {
                throw new IllegalStateException("keywords/" + name + " not on the class path");
            }
            // The explicit UTF-8 makes parsing independent of the platform's default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is trimmed, then blank lines and lines starting with # are dropped;
                // for example "  select  " adds "SELECT".
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    result.add(line.toUpperCase());
                }
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so the static initializer fails instead of
            // leaving a partial set.
            throw new IllegalStateException(e);
        }
        // Wrapped unmodifiable, so shared sets cannot be changed by templates or callers.
        return Collections.unmodifiableSet(result);
    }
}
