/*
 * Value supplier whose get may throw any checked Exception, unlike java.util.function.Supplier.
 */
package com.telrito.functional;

@FunctionalInterface
public interface ThrowsSupplier<T> {
    T get() throws Exception;
}
