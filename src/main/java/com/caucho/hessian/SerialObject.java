/*
 * Immutable frame pairing a serializer or deserializer with the object it is handling, optional
 * field values and the forName and withEnd flags. Frames are pushed on a stack so a class's custom
 * write or read code can reach them.
 */
package com.caucho.hessian;

public class SerialObject<T> {


    final T _seri;
    final Object _obj;
    /**
     * Null in frames pushed by HessianObjectOutputStream; only the input-side push takes field
     * values.
     */
    final Object[] _fields;
    final boolean _withEnd;
    final boolean _isForName;

    public SerialObject(T seri, Object object, Object[] fields, boolean isForName, boolean withEnd) {
        this._seri = seri;
        this._obj = object;
        this._isForName = isForName;
        this._withEnd = withEnd;
        this._fields = fields;
    }

    public T getSerial() {
        return this._seri;
    }

    public Object[] getFields() {
        return this._fields;
    }

    public Object getObject() {
        return this._obj;
    }

    public boolean isWithEnd() {
        return this._withEnd;
    }

    public boolean isForName() {
        return this._isForName;
    }
}
