/*
 * Builds the function-name-to-operator table that Function uses as its local table: a copy of
 * Function's base map with the templates' dynamic operators laid over it. A build call is paired
 * with a later clear call, which sets the local table back to null.
 */
package com.telrito.dsl.sql.templates.util;

import com.querydsl.core.types.Operator;
import com.telrito.dsl.sql.templates.DynamicSqlTemplates;
import com.telrito.jsqlparser.expression.Function;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class DynamicSqlTemplatesUtil {

    public static void buildLocalFunctionToOps(DynamicSqlTemplates dynamicSqlTemplates) {
        Map<String, Operator> funcToOps = Function.getFuncToOps();
        HashMap<String, Operator> localFuncToOps = new HashMap<>(funcToOps);
        if (dynamicSqlTemplates != null) {
            Map<String, Operator> dynamicOperatorMap = dynamicSqlTemplates.getDynamicOperatorMap();
            // putAll runs after the copy, so a dynamic operator with the same name as a base entry
            // replaces it.
            localFuncToOps.putAll(dynamicOperatorMap);
        }
        Function.setLocalFuncToOps(localFuncToOps);
    }

    public static void clearLocalFunctionToOps() {
        Function.setLocalFuncToOps(null);
    }
}
