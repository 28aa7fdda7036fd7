/*
 * Deep-copies objects: cloneObject sends arrays, collections and maps to element-wise copies and
 * passes objects that are neither RPC containers nor RPC callbacks to ToolUtilities.clone. Any
 * other object is instantiated by class name, and its fields are copied reflectively. Each field
 * value returns to cloneObject through cloneOneField, so the copy follows the object graph. No
 * record of visited objects is kept, so an object reached twice is copied twice. With the ignore
 * flags set, as they are by default, a failing field or element is logged and skipped; otherwise
 * the error is rethrown.
 */
package com.telrito.common.util.clone;

import com.telrito.common.util.FieldsCache;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.nio.crpc.CRpcUtil;

import crpc.CRpcCallbackIntf;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class DeepCloner {
	/**
	 * When true, a field whose copy fails keeps the value the new instance's constructor gave it.
	 */
	boolean ignoreFieldError = true;
	/**
	 * Governs array, collection and map elements; it has no accessor here.
	 */
	boolean ignoreElementError = true;

	public void ignoreException(DeepCloneException error) {
		ToolUtilities.error(this.getClass().getSimpleName(), error);
	}

	/**
	 * Static and shared by every DeepCloner; getClassField supplies the field list that getFields
	 * returns per class.
	 */
	static FieldsCache _fieldCache = new FieldsCache() {

		@Override
		public List<Field> getClassField(Class cls) {
			return ToolUtilities.getAllField(cls, false);
		}

	};

	public boolean isIgnoreFieldError() {
		return ignoreFieldError;
	}

	public void setIgnoreFieldError(boolean ignoreFieldError) {
		this.ignoreFieldError = ignoreFieldError;
	}

	public Object cloneObject(Object src) throws Exception {
		if (src == null) {
			return null;
		}
		if (src.getClass().isArray()) {
			return cloneArray(src, null, src);
		}
		if (src instanceof Collection) {
			return cloneCollection(src, null, (Collection) src);
		}
		if (src instanceof Map) {
			return cloneMap(src, null, (Map) src);
		}
		if (useSerializCopy(src)) {
			return ToolUtilities.clone(src);
		}
		// The class must be instantiable by name through ClassFactory; its non-null fields are
		// then overwritten one by one.
		Object dst = newInstance(src.getClass().getName());
		copyFields(src, dst);
		return dst;
	}

	/**
	 * Override point for plain field values; the default ignores the parent object and the field.
	 */
	public Object cloneFieldElement(Object parentObj, Field fd, Object srcValue) throws Exception {
		return cloneObject(srcValue);
	}

	// Anything that is neither an RPC container nor an RPC callback is copied by serialization
	public boolean useSerializCopy(Object obj) {
		if ((CRpcUtil.isRpcContainer(obj.getClass()) || obj instanceof CRpcCallbackIntf) == false) {
			return true;
		}
		return false;

	}

	public void copyFields(Object src, Object dst) throws Exception {
		List<Field> fds = _fieldCache.getFields(src.getClass());

		for (Field fd : fds) {

			// Opens private fields for the reflective get here and the set below.
			if (!fd.isAccessible()) {
				fd.setAccessible(true);
			}
			Object fdV = fd.get(src);
			// The destination keeps whatever its constructor assigned to this field.
			if (fdV == null) {
				continue;
			}
			Object cloneV = null;
			try {
				if (isCloneWithRefrence(src, fd)) {
					cloneV = fdV;
				} else {
					cloneV = cloneOneField(src, fd, fdV);
				}
			} catch (Throwable err) {
				if (ignoreFieldError) {
					ignoreException(new DeepCloneException("[Field:" + fieldInfo(fd) + "] - " + valueInfo(fdV), err));
					continue;
				} else {
					ToolUtilities.throwException(err);
				}
			}
			// write field;
			if (src.getClass() == dst.getClass()) {
				// Same class: write through the Field directly; otherwise the field is looked up
				// by name on the destination.
				ToolUtilities.setFieldValue(dst, fd, cloneV);
			} else {
				ToolUtilities.setFieldValue(dst, fd.getName(), cloneV);
			}
		}

	}

	public boolean isCloneWithRefrence(Object src, Field fd) {
		if (fd.getAnnotation(CloneWithReference.class) != null) {
			return true;
		}
		return false;
	}

	public Object cloneOneField(Object obj, Field fd, Object fieldValue) throws Exception {
		if (fieldValue == null) {
			return null;
		}
		// Same dispatch as cloneObject, but it passes the field along for error messages and
		// routes plain values through cloneFieldElement.
		if (fieldValue.getClass().isArray()) {
			return cloneArray(obj, fd, fieldValue);
		} else if (fieldValue instanceof Collection) {
			return cloneCollection(obj, fd, (Collection) fieldValue);
		} else if (fieldValue instanceof Map) {
			return cloneMap(obj, fd, (Map) fieldValue);
		} else {
			return cloneFieldElement(obj, fd, fieldValue);
		}
	}

	public Object newInstance(String className) throws Exception {
		return ClassFactory.newInstance(className);
	}

	public Object cloneArray(Object object, Field fd, Object arrayField) throws Exception {
		Class cmpType = arrayField.getClass().getComponentType();
		int len = Array.getLength(arrayField);
		// Keeps the source component type, so an int[] stays an int[]; a failed element leaves its
		// slot at the default null or zero.
		Object newArray = Array.newInstance(cmpType, len);
		for (int i = 0; i < len; i++) {
			Object element = Array.get(arrayField, i);
			try {
				Object cloneElement = cloneObject(element);
				Array.set(newArray, i, cloneElement);
			} catch (Throwable err) {
				if (ignoreElementError) {
					ignoreException(new DeepCloneException("[Element Of :" + fieldInfo(fd) + "] - " + valueInfo(element), err));
				} else {
					ToolUtilities.throwException(err);
				}
			}
		}
		return newArray;
	}

	public Collection cloneCollection(Object object, Field fd, Collection collField) throws Exception {
		// The copy uses the source's concrete class when it has a no-arg constructor, otherwise a
		// standard one. A failed element is dropped, so the copy can be shorter than the source.
		Collection newList = newCollection(collField);
		for (Object ele : collField) {
			try {
				Object cloneElement = cloneObject(ele);
				newList.add(cloneElement);
			} catch (Throwable err) {
				if (ignoreElementError) {
					ignoreException(new DeepCloneException("[Element Of :" + fieldInfo(fd) + "] - " + valueInfo(ele), err));
					continue;
				} else {
					ToolUtilities.throwException(err);
				}
			}
		}
		return newList;
	}

	private Collection newCollection(Collection src) {
		try {
			// Without a no-arg constructor newInstance only allocates an unusable shell, for
			// example of Arrays.asList or an unmodifiable wrapper.
			src.getClass().getDeclaredConstructor();
			return (Collection) newInstance(src.getClass().getName());
		} catch (Exception err) {
			// Keeps the source comparator so the copy sorts the same way; a null comparator means
			// natural ordering.
			if (src instanceof SortedSet) {
				return new TreeSet(((SortedSet) src).comparator());
			}
			return src instanceof Set ? new LinkedHashSet() : new ArrayList();
		}
	}

	private Map newMap(Map src) {
		try {
			src.getClass().getDeclaredConstructor();
			return (Map) newInstance(src.getClass().getName());
		} catch (Exception err) {
			if (src instanceof SortedMap) {
				return new TreeMap(((SortedMap) src).comparator());
			}
			return new LinkedHashMap();
		}
	}

	public Map cloneMap(Object object, Field fd, Map collField) throws Exception {
		Map newMap = newMap(collField);
		// A key that fails to clone drops its whole entry, and so does a failed value, so the copy
		// can be smaller than the source.
		for (Object key : collField.keySet()) {
			Object cloneKey = null;
			try {
				cloneKey = cloneObject(key);
			} catch (Throwable err) {
				if (ignoreElementError) {
					ignoreException(new DeepCloneException("[Key Of Map : " + fieldInfo(fd) + "] - " + valueInfo(key), err));
					continue;
				} else {
					ToolUtilities.throwException(err);
				}
			}
			// The value is read with the original key, because the cloned key may not match by
			// equals or hash.
			Object value = collField.get(key);
			try {
				Object cloneValue = cloneObject(value);
				// If cloned keys collide under equals, a later entry replaces an earlier one.
				newMap.put(cloneKey, cloneValue);
			} catch (Throwable err) {
				if (ignoreElementError) {
					ignoreException(new DeepCloneException("[Value Of Map : " + fieldInfo(fd) + "] - " + key + "=" + valueInfo(value), err));
					continue;
				} else {
					ToolUtilities.throwException(err);
				}
			}
		}
		return newMap;
	}

	/**
	 * Null when cloneObject handles a top-level container, so those messages show an empty field
	 * name.
	 */
	public String fieldInfo(Field fd) {
		if (fd == null) {
			return "";
		}
		return fd.getDeclaringClass().getSimpleName() + "::" + fd.getName();
	}

	public String valueInfo(Object obj) {
		if (obj == null) {
			return "NULL";
		}
		// Example: a String "x" is shown as (String)x.
		return "(" + obj.getClass().getSimpleName() + ")" + obj;
	}
}
