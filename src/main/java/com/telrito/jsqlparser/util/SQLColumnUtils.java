package com.telrito.jsqlparser.util;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps SQL type names to java.sql.Types codes.
 */
public class SQLColumnUtils {

    private static final Map<String, Integer> TYPES = new HashMap<>();

    private static void put(int type, String... names) {
        for (String name : names) {
            TYPES.put(name, type);
        }
    }

    static {
        put(Types.BIT, "bit");
        put(Types.BOOLEAN, "boolean", "bool");
        put(Types.TINYINT, "tinyint");
        put(Types.SMALLINT, "smallint", "int2", "smallserial", "serial2");
        put(Types.INTEGER, "int", "integer", "int4", "mediumint", "serial", "serial4");
        put(Types.BIGINT, "bigint", "int8", "bigserial", "serial8", "long");
        put(Types.REAL, "real", "float4");
        put(Types.FLOAT, "float");
        put(Types.DOUBLE, "double", "double precision", "float8");
        put(Types.DECIMAL, "decimal", "dec", "number");
        put(Types.NUMERIC, "numeric");
        put(Types.CHAR, "char", "character");
        put(Types.NCHAR, "nchar");
        put(Types.VARCHAR, "varchar", "varchar2", "character varying", "string", "varchar_ignorecase");
        put(Types.NVARCHAR, "nvarchar", "nvarchar2");
        put(Types.LONGVARCHAR, "longvarchar");
        put(Types.CLOB, "clob", "text", "tinytext", "mediumtext", "longtext");
        put(Types.NCLOB, "nclob");
        put(Types.BINARY, "binary");
        put(Types.VARBINARY, "varbinary", "bytea");
        put(Types.LONGVARBINARY, "longvarbinary");
        put(Types.BLOB, "blob", "tinyblob", "mediumblob", "longblob");
        put(Types.DATE, "date");
        put(Types.TIME, "time");
        put(Types.TIMESTAMP, "timestamp", "datetime");
        put(Types.OTHER, "other", "uuid");
    }

    /**
     * @param lowerTypeName the type name in lower case, possibly with its arguments: "decimal(10, 2)"
     * @param noArgs        true when the type was written without arguments; "number" alone is a
     *                      floating value then, with arguments a fixed-point one
     * @return the java.sql.Types code
     * @throws IllegalArgumentException for a type name that is not known
     */
    public static int getSQLType(String lowerTypeName, boolean noArgs) {
        String name = lowerTypeName.trim();
        int pos = name.indexOf('(');
        if (pos >= 0) {
            name = name.substring(0, pos).trim();
        }
        name = name.replaceAll("\\s+", " ");
        if (noArgs && name.equals("number")) {
            return Types.DOUBLE;
        }
        Integer type = TYPES.get(name);
        if (type == null) {
            throw new IllegalArgumentException("unknown sql type: " + lowerTypeName);
        }
        return type;
    }
}
