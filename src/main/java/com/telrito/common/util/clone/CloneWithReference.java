/*
 * Field marker read at runtime by DeepCloner: the annotated field's value is shared by reference
 * instead of being cloned.
 */
package com.telrito.common.util.clone;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
@Documented
public @interface CloneWithReference {

}
