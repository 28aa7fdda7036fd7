package com.telrito.jsqlparser.parser;

import java.io.Serializable;

/**
 * Base of the tree nodes: they can be copied with a shallow clone.
 */
public class ASTNodeAccessImpl implements ASTNodeAccess, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public ASTNodeAccessImpl clone() {
        try {
            return (ASTNodeAccessImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
