/*
 * Holds a parsed LOAD DATA statement: the file path, the LOCAL and OVERWRITE flags, the target
 * table, optional partition assignments and one-character separators for fields, escapes and
 * lines. Each part is stored as given, with no checks between them, and the object passes itself
 * to a StatementVisitor through accept.
 */
package com.telrito.jsqlparser.statement.extenal;

import com.telrito.jsqlparser.SqlVisitException;
import com.telrito.jsqlparser.expression.Assign;
import com.telrito.jsqlparser.schema.Table;
import com.telrito.jsqlparser.statement.Statement;
import com.telrito.jsqlparser.statement.StatementVisitor;

import java.util.List;

/**
 * LOAD DATA [LOCAL] INPATH 'file' [OVERWRITE] INTO TABLE t [PARTITION (k = v, ...)], with the
 * optional field, escape and line separators of the file.
 */
public class LoadData implements Statement {
    private static final long serialVersionUID = 1L;
    private Table tableName;
    private boolean local;
    private String filepath;
    private boolean overwrite;
    /**
     * Each Assign pairs a partition key with its value, in the order written inside PARTITION
     * (...); the list is null without that clause.
     */
    private List<Assign> partitionExpressionList;
    /**
     * Character rather than char, so null can mean no field separator was given; escaped and lines
     * work the same way.
     */
    private Character fields;
    private Character escaped;
    private Character lines;

    public LoadData() {
    }

    /**
     * Takes the file path first and the table second; both flags stay false and the remaining
     * fields stay null.
     */
    public LoadData(String filepath, Table tableName) {
        this.filepath = filepath;
        this.tableName = tableName;
    }

    public Table getTableName() {
        return tableName;
    }

    public void setTableName(Table tableName) {
        this.tableName = tableName;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public List<Assign> getPartitionExpressionList() {
        return partitionExpressionList;
    }

    public void setPartitionExpressionList(List<Assign> partitionExpressionList) {
        this.partitionExpressionList = partitionExpressionList;
    }

    public Character getFields() {
        return fields;
    }

    public void setFields(Character fields) {
        this.fields = fields;
    }

    public Character getEscaped() {
        return escaped;
    }

    public void setEscaped(Character escaped) {
        this.escaped = escaped;
    }

    public Character getLines() {
        return lines;
    }

    public void setLines(Character lines) {
        this.lines = lines;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) throws SqlVisitException {
        statementVisitor.visit(this);
    }
}
