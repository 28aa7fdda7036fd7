/*
 * Declares a field annotation, readable through reflection at run time, that carries one required
 * string value.
 */
package flutter.coder.annt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Documented
public @interface DefaultGetter {
	String value();
}
