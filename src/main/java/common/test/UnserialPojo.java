/*
 * Empty class that does not implement Serializable.
 */
package common.test;

public class UnserialPojo {
}
