package com.telrito.jsqlparser.expression;

import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Ops;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A function call written by name, e.g. upper(a). A name that the function map knows becomes its
 * operator (the map's keys are the lower-case operator names); any other name is a user function
 * called as written.
 */
public class Function<T> extends FunctionBase<T> {
    private static final long serialVersionUID = 1L;

    private static final Map<String, Operator> FUNC_TO_OPS;
    private static final ThreadLocal<Map<String, Operator>> LOCAL_FUNC_TO_OPS = new ThreadLocal<>();

    static {
        Map<String, Operator> m = new HashMap<>();
        for (Operator[] ops : new Operator[][]{Ops.values(), Ops.AggOps.values(), Ops.MathOps.values(),
                Ops.StringOps.values(), Ops.DateTimeOps.values()}) {
            for (Operator op : ops) {
                m.put(op.name().toLowerCase(), op);
            }
        }
        FUNC_TO_OPS = Collections.unmodifiableMap(m);
    }

    /**
     * The map shared by all threads.
     */
    public static Map<String, Operator> getFuncToOps() {
        return FUNC_TO_OPS;
    }

    /**
     * Installs a map for the current thread that replaces the shared one; null removes it.
     */
    public static void setLocalFuncToOps(Map<String, Operator> localFuncToOps) {
        if (localFuncToOps == null) {
            LOCAL_FUNC_TO_OPS.remove();
        } else {
            LOCAL_FUNC_TO_OPS.set(localFuncToOps);
        }
    }

    /**
     * The operator of the name in the current thread's map (or the shared one), null when unknown.
     */
    public static Operator findOperator(String funcName) {
        if (funcName == null) {
            return null;
        }
        Map<String, Operator> local = LOCAL_FUNC_TO_OPS.get();
        return (local != null ? local : FUNC_TO_OPS).get(funcName.toLowerCase());
    }

    public Function(String funcName) {
        this(null, funcName);
    }

    @SuppressWarnings("unchecked")
    public Function(Class<T> clazz, String funcName) {
        super(clazz, funcName);
        Operator op = findOperator(funcName);
        if (op != null) {
            setOps(op);
            if (clazz == null) {
                setClazz((Class<T>) op.getType());
            }
        }
    }

    public Function(String funcName, Expression<?>... parameters) {
        this(null, funcName);
        setExpressionList(parameters == null ? null : Arrays.asList(parameters));
    }

    public Function(String funcName, List<Expression<?>> parameters) {
        this(null, funcName);
        setExpressionList(parameters);
    }
}
