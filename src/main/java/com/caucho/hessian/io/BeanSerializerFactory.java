/*
 * Makes the factory's fallback serializers bean-based, with the serializer built using this
 * factory's class loader.
 */
package com.caucho.hessian.io;

public class BeanSerializerFactory extends SerializerFactory
{

	@Override
	protected Serializer getDefaultSerializer(Class<?> cl)
	{
		return new BeanSerializer(cl, getClassLoader());
	}

	@Override
	protected Deserializer getDefaultDeserializer(Class<?> cl)
	{
		return new BeanDeserializer(cl);
	}

}
