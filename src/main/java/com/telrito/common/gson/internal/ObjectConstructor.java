/*
 * Creates instances of T; the default construct(Gson) builds through construct() and then hands
 * the object to the Gson when it asks for that.
 */
package com.telrito.common.gson.internal;

import com.telrito.common.gson.Gson;

public interface ObjectConstructor<T> {

    public T construct();


    public default T construct(Gson gson) {
        T obj = construct();
        if (gson.needWithReference(obj)) {
            gson.assignReadInOrFake(obj);
        }
        return obj;
    }
}
