/*
 * Static helpers that reach the per-client caches held by CWsChannelCacheMgr.get(), keyed by
 * clientKey. Most reads and removals come in two forms: the try variants return null or false when
 * no cache exists, while the others go through prepareCache and throw InvalidCacheException
 * instead. Only getOrCreateCache, getOrCreateSubCache and putValue can bring a cache into being,
 * and they also need the channelLongKey of the long connection that owns it.
 */
package com.telrito.common.nio.ws.cache;

import cell.cmn.cache.CMapCell;
import cell.cmn.cache.IMapCell;

import com.telrito.nio.crpc.RpcMap;
import com.telrito.nio.crpc.RpcSet;

import java.util.List;

public class CWsCacheHelper {

    /**
     * 获取指定 clientKey 的缓存，不存在时返回 null
     */
    public static CWsChannelCache getCache( String clientKey ) {
        return CWsChannelCacheMgr.get().getCache( clientKey ) ;
    }
    
    
    /**
     * 确保获得一个 Cache ，否则抛出异常
     * 
     * @throws InvalidCacheException
     */
    public static CWsChannelCache prepareCache( String clientKey ) throws InvalidCacheException {
        // Both the checked accessors and setCacheExpireSecond rely on this check, so none of them
        // ever creates a cache as a side effect.
        CWsChannelCache cache = CWsChannelCacheMgr.get().getCache( clientKey ) ;
        if ( cache == null ) {
            throw new InvalidCacheException( clientKey ) ;
        }
        return cache ;
    }
    
    
    /**
     * 获取拥有指定 clientKey 的缓存，如果不存在就新建
     * channelLongKey 是 ChannelKey(ChannelId) + CallbackUtil.getRpcChannelKey
     */
    public static CWsChannelCache getOrCreateCache (
        String channelLongKey, 
        String clientKey
    ) {
        return CWsChannelCacheMgr.get().getOrCreateCache( channelLongKey , clientKey ) ;
    }
    
    /**
     * 获取拥有指定 subCacheKey 的子缓存，如果不存在就新建
     * channelLongKey 是 ChannelKey(ChannelId) + CallbackUtil.getRpcChannelKey
     */
    public static IMapCell<String, Object> getOrCreateSubCache(
        String channelLongKey, 
        String clientKey, 
        String subCacheKey
    ) {
        // putIfUnexist returns the map already stored under subCacheKey, or the fresh CMapCell if
        // none was there, so repeated calls share one sub-map. A new CMapCell is built on every
        // call and discarded when one exists. If a value of another type was stored under
        // subCacheKey, the cast fails with ClassCastException.
        return (IMapCell<String, Object>) getOrCreateCache( channelLongKey , clientKey )
            .putIfUnexist( subCacheKey ,  new CMapCell<>() ) ;
    }
    
    /**
     * 尝试获取指定 clientKey 和 valueKey 对应的值
     */
    public static Object tryGetValue ( String clientKey, String valueKey ) {
        CWsChannelCache cache = CWsChannelCacheMgr.get().getCache( clientKey ) ;
        // A missing cache is treated the same as a missing value: both give null.
        if ( cache == null ) return null ;
        return cache.getValue( valueKey ) ;
    }
    
    /**
     * 获取指定 clientKey 和 valueKey 对应的值
     */
    public static Object getValue ( String clientKey, String valueKey ) throws InvalidCacheException {
        return prepareCache( clientKey ).getValue( valueKey ) ;
    }
    
    /**
     * 获取指定 clientKey 内部的所有 valueKey
     */
    public static RpcSet<String> getAllKeys ( String clientKey ) throws InvalidCacheException {
        return prepareCache( clientKey ).keySet() ;
    }
    
    
    /**
     * 查看指定 clientKey 内部的所有数据
     */
    public static RpcMap<Object> peekAll ( String clientKey ) throws InvalidCacheException {
        return prepareCache( clientKey ).peekAll() ;
    }
    
    
    
    /**
     * 查看某个cache的所有 长连接通道（N个），每个元素结构为 <channelId> + CallbackUtil.getRpcChannelKey
     */
    public static List<String> getChannelInfoOfCache ( String clientKey ) {
        return CWsChannelCacheMgr.get().getChannelInfoOfCache( clientKey ) ;
    }
    
    
    /**
     * 尝试删除指定 clientKey 和 valueKey 对应的值 
     */
    public static Object tryRemoveValue( String clientKey, String valueKey ) {
        // The cache's remove refreshes its modification tag even when valueKey was not present.
        CWsChannelCache cache = CWsChannelCacheMgr.get().getCache( clientKey ) ;
        if ( cache == null ) return null ;
        
        return cache.remove( valueKey ) ;
    }
    
    /**
     * 删除指定 clientKey 和 valueKey 对应的值 
     */
    public static Object removeValue( String clientKey, String valueKey ) throws InvalidCacheException {
        return prepareCache( clientKey ).remove( valueKey ) ;
    }
    
    /**
     * 清空指定 clientKey 的缓存值
     */
    public static void clear( String clientKey ) {
        // Same as tryClear but gives no sign of whether a cache was found. Clearing hands the
        // removed values to delayed closing, so resources stored here are closed afterwards.
        CWsChannelCache cache = getCache( clientKey ) ;
        if ( cache == null ) return ;
        cache.clear();
    }
    
    
    /**
     * 尝试清空指定 clientKey 的缓存值
     * @return 是否有效执行
     */
    public static boolean tryClear( String clientKey ) {
        CWsChannelCache cache = CWsChannelCacheMgr.get().getCache( clientKey ) ;
        // false means only that no cache exists for clientKey. An existing but already empty cache
        // still returns true.
        if ( cache == null ) return false ;
        cache.clear();
        return true ;
    }
 
    
    /**
     * 存入会话缓存
     */
    public static void putValue ( 
        String channelLongKey, 
        String clientKey, 
        String valueKey, 
        Object value 
    ) {
        CWsChannelCacheMgr.get().putValue(channelLongKey, clientKey, valueKey, value);
    }
    
    /**
     * 设置指定ClientKey的过期时间（秒）
     */
    public static void setCacheExpireSecond ( 
        String clientKey,
        int second
    ) throws InvalidCacheException {
        // The setting applies to the existing cache instance only; its modification tag is left
        // unchanged.
        prepareCache(clientKey).setExpireSecond(second);
    }
}
