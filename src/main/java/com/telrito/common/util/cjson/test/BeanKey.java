/*
 * Map-key bean for CJson tests whose identity is the string keyV alone: equals and hashCode both
 * use only keyV, so a parsed key matches a fresh BeanKey built from the same string.
 */
package com.telrito.common.util.cjson.test;

import com.telrito.common.util.ToolUtilities;

import cson.core.CsonPojo;

public class BeanKey extends CsonPojo {

    private static final long serialVersionUID = -1442442749204635369L;

    public String keyV;

    public BeanKey() {
        keyV = ToolUtilities.allockUUID();
    }

    public BeanKey(String key) {
        keyV = key;
    }

    @Override
    public int hashCode() {
        return keyV.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof BeanKey) {
            return ToolUtilities.isStringEqual(keyV, ((BeanKey) o).keyV);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return keyV;
    }
}
