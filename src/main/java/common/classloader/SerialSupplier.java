/*
 * Serializable Supplier, so value-returning lambdas survive the futures' serialization copy.
 */
package common.classloader;

import java.io.Serializable;
import java.util.function.Supplier;

public interface SerialSupplier<T> extends Supplier<T>, Serializable
{}
