package cmn.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Null-safe views: an empty collection in place of null, and one emptiness check for strings,
 * collections, maps and arrays.
 */
public final class Nulls {
	private Nulls() {
	}

	public static <T> List<T> get(List<T> lst) {
		return lst == null ? Collections.emptyList() : lst;
	}

	public static <T> Set<T> get(Set<T> set) {
		return set == null ? Collections.emptySet() : set;
	}

	public static <T> Collection<T> get(Collection<T> c) {
		return c == null ? Collections.emptyList() : c;
	}

	public static <K, V> Map<K, V> get(Map<K, V> map) {
		return map == null ? Collections.emptyMap() : map;
	}

	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		} else if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		} else if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		} else if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		} else if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
