/*
 * Implements the javax.validation Size annotation interface as an ordinary object, so a Size
 * constraint with chosen min and max bounds can be built at runtime. It has no groups and no
 * payload, uses the standard Size message key, and reports Size.class as its annotation type.
 */
package com.telrito.dsl.sql.codegen.support;

import java.lang.annotation.Annotation;

import javax.validation.Payload;
import javax.validation.constraints.Size;

public class SizeImpl implements Size {

    private final int min, max;

    public SizeImpl(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public Class<?>[] groups() {
        return new Class<?>[0];
    }

    @Override
    public String message() {
        // The standard message key for Size, resolved by the validator's message interpolation.
        return "{javax.validation.constraints.Size.message}";
    }

    @Override
    public Class<? extends Payload>[] payload() {
        return new Class[0];
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Size.class;
    }

    @Override
    public int max() {
        return max;
    }

    @Override
    public int min() {
        return min;
    }

}
