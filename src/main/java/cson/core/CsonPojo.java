package cson.core;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Base of the pojos CSON sends: the JSON of each carries the Java class name under
 * FIELD_OBJECT_TYPE_NAME, so CsonUtil can build the right class back (the Dart side writes it too).
 */
public class CsonPojo implements Serializable {
	private static final long serialVersionUID = 2722452287207316407L;

	public static final String FIELD_OBJECT_TYPE_NAME = "_OBJECT_TYPE_";

	/**
	 * Holds the runtime class name, so a subclass reports its own name.
	 */
	public String _OBJECT_TYPE_ = this.getClass().getName();

	public CsonPojo() {
	}

	/**
	 * Called by CsonUtil after the fields are decoded; subclasses may fix up their state here.
	 */
	public void afterCsonDecode(JsonElement json, Type typeOfT) {
	}
}
