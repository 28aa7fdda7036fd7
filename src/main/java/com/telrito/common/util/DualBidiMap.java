/*
 * Makes DualHashBidiMap's constructors public, including the protected three-map one, whose maps
 * are used as given and must already mirror each other. The two-map form passes a null inverse,
 * which the parent class builds lazily.
 */
package com.telrito.common.util;

import java.util.Map;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/*
 *
双向Map 包含两个简单的哈希映射。
 */
public class DualBidiMap<K,V> extends DualHashBidiMap<K,V>
{
    private static final long serialVersionUID = 1L;

    public DualBidiMap(){}

    public DualBidiMap(final Map<? extends K, ? extends V> map){
        super(map);
    }

    public DualBidiMap(final Map<K, V> normalMap, final Map<V, K> reverseMap, final BidiMap<V, K> inverseBidiMap) {
		super(normalMap, reverseMap, inverseBidiMap);
	}

	public DualBidiMap(final Map<K, V> normalMap, final Map<V, K> reverseMap) {
		super(normalMap, reverseMap,null);
	}

}
