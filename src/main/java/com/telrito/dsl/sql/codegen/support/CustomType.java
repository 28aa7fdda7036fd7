package com.telrito.dsl.sql.codegen.support;

/**
 * {@code CustomType} represents a custom type definition
 */
public class CustomType {

    /**
     * Null until setClassName is called.
     */
    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String aClassName) {
        className = aClassName;
    }
}
