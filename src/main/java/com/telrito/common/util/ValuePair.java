/*
 * Mutable, serializable pair with public left and right fields, value-based equality and an
 * ordering based on the pair's text form.
 */
package com.telrito.common.util;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class ValuePair<T, T2> implements Serializable, Comparable<ValuePair<T, T2>> {

    private static final long serialVersionUID = -8457673900233632060L;

    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";


    public T left;

    public T2 right;

    public ValuePair() {
    }

    public ValuePair(T name, T2 value) {
        this.left = name;
        this.right = value;
    }

    @Override
    public String toString() {
        return this.left + "=" + this.right;
    }

    /**
     * Adds the two hashes, so a pair and its swap, such as 1=2 and 2=1, get the same hash. A null
     * side adds nothing.
     */
    @Override
    public int hashCode() {
        int result = 0;
        if (this.left != null) {
            result += this.left.hashCode();
        }
        if (this.right != null) {
            result += this.right.hashCode();
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object o) {
        // Delegates to the typed overload, which also requires the exact same runtime class, so an
        // instance of a subclass never equals a plain ValuePair.
        return o instanceof ValuePair && equals((ValuePair<T, T2>) o);
    }

    public boolean equals(ValuePair<T, T2> o) {
        if(this == o) {
            return true;
        } else if(o != null && getClass().equals(o.getClass())) {

            if(this.left == null && o.left != null || this.left != null && !this.left.equals(o.left)) {
                return false;
            }
            if(this.right == null && o.right != null || this.right != null && !this.right.equals(o.right)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * TreeMap sorts its keys, so iteration gives LEFT before RIGHT. A null side is kept as a null
     * value.
     */
    public Map<String, Object> getValueMap() {
        Map<String, Object> rs = new TreeMap<String, Object>();
        rs.put(LEFT, this.left);
        rs.put(RIGHT, this.right);
        return rs;
    }

    /**
     * Equal pairs give 0. Otherwise the order follows the text "left,right", so numbers sort as
     * strings: the pair (10,a) becomes "10,a" and comes before "2,a" because '1' precedes '2'. A
     * null side is written as "null".
     */
    @Override
    public int compareTo(ValuePair<T, T2> o) {
        if(o == null) {
            return 1;
        }

        if(this.equals(o)) {
            return 0;
        }
        String thisKey = "" + this.left + "," + this.right;
        String oKey = "" + o.left + "," + o.right;
        return thisKey.compareTo(oKey);
    }
}
