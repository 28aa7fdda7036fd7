/*
 * Size-bounded map that asks for its eldest entry to be removed once getHashNodesize exceeds
 * cacheSize, for example cacheSize 100 with 101 nodes.
 */
package com.caucho.hessian.io;

import com.telrito.common.util.concurrent.LVConcurrentLinkedHashMap;

import java.util.Map;

public class LURCache<K,V> extends LVConcurrentLinkedHashMap<K, V>  {

	private static final long serialVersionUID = 4189288945395511400L;
	int cacheSize;
  public LURCache(int cacheSize){
		super(true);
		this.cacheSize = cacheSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
 {
	   return getHashNodesize() > cacheSize;
   }
}
