package com.caucho.hessian.io;

import java.util.Map;

public abstract class AbstractSerializerFactory
{

	/**
	 * Returns the serializer for a class.
	 *
	 * @param cl
	 *            the class of the object that needs to be serialized.
	 *
	 * @return a serializer object for the serialization.
	 */
	abstract public Serializer getSerializer(Class<?> cl) throws HessianProtocolException;

	/**
	 * Returns the deserializer for a class.
	 *
	 * @param cl
	 *            the class of the object that needs to be deserialized.
	 *
	 * @return a deserializer object for the serialization.
	 */
	abstract public Deserializer getDeserializer(Class<?> cl) throws HessianProtocolException;

	abstract public Map<String, String> getStaticName2PackageMap();

	abstract public Map<String, String> getStaticPackage2NameMap();

	abstract public boolean isEnableExcapseName();

	public String getClassName(Class<?> cl)
	{
		if (cl == null) { return null; }
		String name = cl.getName();
		if (name == null) { return null; }
		if (!isEnableExcapseName()) { return name; }
		Map<String, String> staticPackage2NameMap = this.getStaticPackage2NameMap();
		if (staticPackage2NameMap == null) { return name; }
		String v = staticPackage2NameMap.get(name);
		if (v != null) { return v; }

		char[] chars = name.toCharArray();
		char c;
		for (int i = chars.length - 1; i >= 0; i--)
		{
			c = chars[i];
			if (c == '.')
			{
				String pName = new String(chars, 0, i);
				v = staticPackage2NameMap.get(pName);
				if (v != null)
				{
					StringBuffer nameBuff = new StringBuffer(v).append(chars, i, chars.length - i);
					return nameBuff.toString();
				}
			}
		}
		return name;
	}

	public String getDeSerialClass(String name)
	{
		if (!this.isEnableExcapseName() || name == null || name.length() <= 1) return name;
		if (name.charAt(0) != '@') return name;
		Map<String, String> staticName2PackageMap = this.getStaticName2PackageMap();
		if (staticName2PackageMap == null) { return name; }
		char c;
		StringBuffer buff = new StringBuffer("@");
		int i = 1;
		for (; i < name.length(); i++)
		{
			c = name.charAt(i);
			if (c == '.') break;
			buff.append(c);
		}
		String n1 = buff.toString();
		String packName = staticName2PackageMap.get(n1);
		if (packName != null)
		{
			if (i < (name.length() - 1))
			{
				buff.delete(0, buff.length()).append(packName).append(".").append(name.substring(i + 1));
				return buff.toString();
			}
			return packName;
		}
		return name;
	}

}
