/*
 * Base for helpers that wrap one final object. Both cast helpers are unchecked, so a wrong target
 * type fails only where the result is used.
 */
package com.telrito.common.util;

public abstract class VanillaUtil<T> {

    protected final T object;

    public VanillaUtil(T objcet){
        this.object = objcet;
    }

    public T getObject(){
        return object;
    }

    @SuppressWarnings("unchecked")
    protected <C> C cast(Class<C> c){
        return (C) object;
    }
    @SuppressWarnings("unchecked")
    protected <C> C cast(){
        return (C) object;
    }

}
