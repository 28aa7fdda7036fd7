package com.telrito.common.util;

/**
 * put checks isNotCache first. isCacheForever then picks the strong map over the soft one.
 */
public interface CachePoolHook<T> {

    /**
     * 是否永久保存此对象
     *
     * @param obj
     * @return
     */
    boolean isCacheForever(T obj);

    /**
     * 是否不缓存此对象
     *
     * @param obj
     * @return
     */
    boolean isNotCache(T obj);
}
