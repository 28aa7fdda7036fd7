/*
 * Bean2 subclass adding a package-private array of two default Bean1 objects.
 */
package com.telrito.common.util.cjson.test;

public class Bean3 extends Bean2 {
    private static final long serialVersionUID = 5454368605296832626L;
    Bean1[] bb = { new Bean1(), new Bean1() };
}
