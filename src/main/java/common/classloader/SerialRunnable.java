/*
 * Serializable Runnable, so lambdas survive the futures' serialization copy.
 */
package common.classloader;

import java.io.Serializable;

public interface SerialRunnable extends Runnable, Serializable
{}
