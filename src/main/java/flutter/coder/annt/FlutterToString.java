/*
 * Declares a run-time annotation for type declarations that carries one required string, readable
 * through reflection.
 */
package flutter.coder.annt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
public @interface FlutterToString {
	String value();
}
