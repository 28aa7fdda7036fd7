/*
 * A single operation that applies settings to a Configuration through apply.
 */
package com.telrito.dsl.sql.codegen.support;

import com.telrito.dsl.sql.Configuration;

public interface Mapping {

    void apply(Configuration conf);
}
