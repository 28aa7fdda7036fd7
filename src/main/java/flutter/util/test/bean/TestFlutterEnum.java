/*
 * Enum whose constants String, Date and Card reuse common type names as identifiers.
 */
package flutter.util.test.bean;

public enum TestFlutterEnum {
	String, Date, Card

}
