package com.telrito.jsqlparser.schema;

import java.io.Serializable;

/**
 * Implemented by schema objects whose name can be written as dotted parts.
 */
public interface MultiPartName extends Serializable {
    /** @return the fully qualified name */
    public String getFullyQualifiedName();
}
