/*
 * Serializable description of one SQL operator: the expression text, the database types it applies
 * to, the Java type of its result and a format pattern for that result. Each setter returns the
 * same instance, so an entry can be built in one chained expression, for example new
 * DynamicOperatorDto(op).setResultType(Integer.class).
 */
package com.telrito.dsl.sql.templates.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class DynamicOperatorDto implements Serializable {

    private static final long serialVersionUID = -2577485897496887433L;

    /**
     * 生效情况，如果是长度为0的List，则代表对所有类型的数据库都生效
     */
    List<String> dbType = new ArrayList<>();
    /**
     * 操作的表达式。
     */
    String operate;
    /**
     * 结果的类型
     */
    Class<?> resultType = Object.class;
    /**
     * 返回结果的格式化的样式
     */
    String pattern;


    // Leaves every field at its default, so operate and pattern stay null; only code inside this
    // class can call it.
    private DynamicOperatorDto() {
    }

    public DynamicOperatorDto(String operate) {
        this.operate = operate;
    }

    // Also sets the format pattern; dbType stays an empty list and resultType stays Object.class.
    public DynamicOperatorDto(String operate, String pattern) {
        this.operate = operate;
        this.pattern = pattern;
    }

    public List<String> getDbType() {
        return dbType;
    }

    public DynamicOperatorDto setDbType(List<String> dbType) {
        this.dbType = dbType;
        return this;
    }

    public String getOperate() {
        return operate;
    }

    public DynamicOperatorDto setOperate(String operate) {
        this.operate = operate;
        return this;
    }

    public Class<?> getResultType() {
        return resultType;
    }

    public DynamicOperatorDto setResultType(Class<?> resultType) {
        this.resultType = resultType;
        return this;
    }

    public String getPattern() {
        return pattern;
    }

    public DynamicOperatorDto setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }
}
