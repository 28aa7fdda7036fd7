/*
 * Two-constant enum; Bean1Son uses A as its default.
 */
package flutter.util.test.folder;

public enum FlutterTestEnum {
	A, B

}
