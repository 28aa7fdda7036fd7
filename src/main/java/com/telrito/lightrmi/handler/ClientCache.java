/*
 * Caches method hashes per declaring class in a weakly keyed map from class to a concurrent map.
 * The inner map computes each method's hash with Util.computeMethodHash on its first lookup and
 * reuses it afterwards.
 */
package com.telrito.lightrmi.handler;

import com.telrito.common.util.ConcurrentMapUtil;
import com.telrito.common.util.concurrent.LVConcurrentHashMap;
import com.telrito.common.util.functions.F1;
import com.telrito.lightrmi.util.Util;

import java.lang.reflect.Method;
import java.util.Map;

public class ClientCache {
	public  static long getMethodHash(Method method){
		// computeValue below supplies the per-class map, whose get generates the hash when it is
		// absent.
		return methodToHash_Maps.get(method.getDeclaringClass()).get(method);
	}
	private static final MethodToHash_Maps methodToHash_Maps = new MethodToHash_Maps();

	private static class MethodToHash_Maps extends WeakClassHashMap<Map<Method, Long>> {
		@Override
		protected Map<Method, Long> computeValue(Class<?> remoteClass) {
			ConcurrentMapUtil<Method, Long> v = new ConcurrentMapUtil<Method, Long>(new LVConcurrentHashMap<Method, Long>()) {
				@Override
				public Long get(Object key) {
					return getOrGenerate((Method) key, new F1<Method, Long>() {
						public Long f(Method x) {
							return Util.computeMethodHash(x);//计算方法的唯一ID
						};
					});
				}
			};
			return v;
		}
	}
}
