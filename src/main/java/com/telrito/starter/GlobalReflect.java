/*
 * Finds two classes in package bap.cells by name at runtime and invokes a public no-argument
 * static method on each, so this code holds no compile-time reference to them.
 */
package com.telrito.starter;

import com.telrito.ms.tool.CmnUtil;

import java.lang.reflect.Method;

public class GlobalReflect {
    public static void startCellServer() throws Exception {
        Class cls = Class.forName("bap.cells.CellServerFactory");
        CmnUtil.assertNotNull(cls, "There isn't valid CELL server class : " + "bap.cells.CellServerFactory");
        Method m = cls.getMethod("reflectStartService");
        CmnUtil.assertNotNull(m, "Please check if define method reflectStartService() in class : " + cls);
        // Invoking with a null receiver works only for a static method. An exception thrown inside
        // it arrives wrapped in InvocationTargetException.
        m.invoke(null);
    }

    public static void registDaoConfigAdapter() throws Exception {
        Class cls = Class.forName("bap.cells.ConfigFactory");
        CmnUtil.assertNotNull(cls, "There isn't valid CELL Config Factory class : " + "bap.cells.ConfigFactory");
        Method m = cls.getMethod("reflectResetDaoAdapter");
        CmnUtil.assertNotNull(m, "Please check if define method reflectResetDaoAdapter() in class : " + cls);
        m.invoke(null);
    }
}
