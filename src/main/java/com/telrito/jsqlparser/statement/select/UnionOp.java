/*
 * UNION operator with an ALL flag; its type is always UNION, and toString prints "UNION ALL" or
 * "UNION" from the flag instead of the enum name.
 */
package com.telrito.jsqlparser.statement.select;

/**
 * UNION [ALL].
 */
public class UnionOp extends SetOperation {
    private static final long serialVersionUID = 1L;
    private boolean all;

    public UnionOp() {
        super(SetOperationType.UNION);
    }

    public UnionOp(boolean all) {
        this();
        // this() runs first to fix the type to UNION, then the flag is set.
        this.all = all;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    @Override
    public String toString() {
        return all ? "UNION ALL" : "UNION";
    }
}
