/*
 * Immutable pair of a field name and an associated object; the value deserializers compare the
 * name to "V".
 */
package com.caucho.hessian.io;

public class FieldDeserial {
    final String _fieldName;
    final Object _fieldContain;

    FieldDeserial(String field,Object objectContain){
        _fieldName = field;
        _fieldContain = objectContain;
    }
    public String getFieldName(){
        return _fieldName;
    }

    public Object getObjectContain(){
        return _fieldContain;
    }
}
