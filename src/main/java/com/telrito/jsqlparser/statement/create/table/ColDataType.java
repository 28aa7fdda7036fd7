/*
 * Names a column data type with its numeric arguments and turns both back into SQL text in
 * toString.
 */
package com.telrito.jsqlparser.statement.create.table;

import com.telrito.jsqlparser.statement.select.PlainSelect;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A data type with its arguments: "decimal" with [10, 2] is decimal(10, 2).
 */
public class ColDataType implements Serializable {
    private static final long serialVersionUID = 1L;
    private String dataType;
    private List<Integer> argumentsList;

    public ColDataType() {
    }

    public ColDataType(String dataType, Integer... arguments) {
        this.dataType = dataType;
        // An empty varargs call sets the list to null rather than to an empty list, so new
        // ColDataType("int") has no argument list at all; otherwise Arrays.asList keeps the passed
        // array as its backing, so the list has a fixed size.
        this.argumentsList = arguments.length == 0 ? null : Arrays.asList(arguments);
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public List<Integer> getArgumentsList() {
        return argumentsList;
    }

    public void setArgumentsList(List<Integer> argumentsList) {
        this.argumentsList = argumentsList;
    }

    @Override
    public String toString() {
        return dataType + PlainSelect.getStringList(argumentsList, true, true);
    }
}
