/*
 * Type-level annotation, kept at run time for reflection, that names a JsonPostDeserializer
 * implementation class for the annotated type.
 */
package com.telrito.common.gson.extra.interceptors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Intercept {
  
  Class<? extends JsonPostDeserializer> postDeserialize();
}
