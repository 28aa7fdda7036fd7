package cmn.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.telrito.ms.tool.CmnUtil;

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
		return CmnUtil.isObjectEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
