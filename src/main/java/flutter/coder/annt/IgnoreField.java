/*
 * Declares a run-time field annotation whose boolean value is true unless a use site sets it to
 * false.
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
public @interface IgnoreField {
	boolean value() default true;
}
