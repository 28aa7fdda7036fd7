/*
 * Declares an empty public class with no fields or methods.
 */
package flutter.rpc;

public class FlutterCodec {
}
