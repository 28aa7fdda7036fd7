package com.telrito.jsqlparser.parser;

/**
 * Marks the nodes of the statement tree.
 */
public interface ASTNodeAccess {
}
