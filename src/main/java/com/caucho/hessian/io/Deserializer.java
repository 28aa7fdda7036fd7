package com.caucho.hessian.io;

import java.io.IOException;

public interface Deserializer {

	Object[] NULL_ARGS = new Object[0];

	/**
	 * Returns the object's type.
	 */
	Class<?> getType();

	/**
	 * @param cl the current class
	 */
	void setType(Class<?> cl);

	boolean isReadResolve();

	/**
	 * Reads an object from the input stream.
	 */
	Object readObject(AbstractHessianInput in) throws IOException, ClassNotFoundException;

	/**
	 * Reads an object from the input stream.
	 */
	Object readList(AbstractHessianInput in, int length) throws IOException, ClassNotFoundException;

	/**
	 * Reads an object from the input stream.
	 */
	Object readLengthList(AbstractHessianInput in, int length) throws IOException, ClassNotFoundException;

	/**
	 * Reads an typed map from the input stream.
	 */
	Object readMap(AbstractHessianInput in) throws IOException, ClassNotFoundException;


	Object[] createFieldsContain(int size);

	FieldDeserial[] createFields(int size,int index);

	FieldDeserial createField(int index,String fieldName);

	Object readObject(AbstractHessianInput in,
                      Object[] fields,boolean index)
			throws IOException, ClassNotFoundException;

	void defaultRead(AbstractHessianInput in, Object object, Object[] fields,boolean readObjectMethod,boolean protocol)
			throws IOException, ClassNotFoundException;
}
