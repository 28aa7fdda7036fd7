/*
 * Declares a run-time field annotation with a single string value that falls back to "Map" when a
 * use site leaves it out.
 */
package flutter.coder.annt;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 如果字段的类型不是原生类，则请使用此方法控制推断的类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Documented
public @interface FixedType {
	String value() default "Map";
}
