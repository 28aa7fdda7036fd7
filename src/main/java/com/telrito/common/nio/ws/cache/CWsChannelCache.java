/*
 * Per-client key-value store over a ConcurrentHashMap, with a tag holding the wall-clock millis of
 * the last change and an expiry in seconds read from configuration. put, the two put-if methods,
 * remove and clear refresh the tag, while reads, searches and setExpireSecond do not. clear drains
 * every entry into a batch and queues it on a static LazyPool, whose handler later closes each
 * value that implements ResourceCellIntf. The searches and peekAll read the live map without
 * removing anything.
 */
package com.telrito.common.nio.ws.cache;

import cell.ResourceCellIntf;

import cmn.util.Nulls;

import com.telrito.client.util.lazy.LazyPool;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.Pair;
import com.telrito.common.util.ToolUtilities;
import com.telrito.nio.crpc.RpcMap;
import com.telrito.nio.crpc.RpcSet;

import crpc.CRpcContainerIntf;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * 一个Client长连接保持一个 CWsChannelCache 即可
 */
public class CWsChannelCache  implements Serializable , CRpcContainerIntf  {

    private static final long serialVersionUID = 7086138385237341963L;

    String clientKey ;

    /**
     * 会话超过多少时间没用自动清理
     */
    public static final String CONF_CHANNEL_CACHE_EXPIRE_SECOND = "conf.channel.cache.expire.second" ;
    /**
     * Read once per instance at construction, falling back to 60 when the key is unset.
     * setExpireSecond overrides it for this instance only.
     */
    int expireSecond =MppContext.getInt ( CONF_CHANNEL_CACHE_EXPIRE_SECOND, 60 ) ;
    
    //缓存具体存储内容
    protected ConcurrentHashMap<String, Object> _cache = new ConcurrentHashMap<>();
    
    //Tag标示,记录修改时间
    protected long tag = -1 ;
    
    
    
    public CWsChannelCache( String clientKey ){
        this.clientKey = clientKey ;
    }
    
    public String getClientKey() {
        return clientKey;
    }
    
    /**
     * 刷新最后时间
     */
    protected void updateTag ( ) {
        // The tag stays at -1 until the first mutation, so -1 means the store has never changed.
        tag = System.currentTimeMillis() ;
    }
    
    
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////以下为直接使用的公开方法（委托ConcurrentHashMap ）////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    
    public void put( String key , Object value ){
        _cache.put( key, value ) ;
        updateTag ( ) ;
    }
    
    public Object getValue (String key){
        return _cache.get( key ) ;
    }

    public int size ( ) {
        return _cache.size() ;
    }

    public boolean isEmpty ( ) {
        return _cache.isEmpty() ;
    }

    public boolean containsKey ( String key ) {
        return _cache.containsKey( key ) ;
    }
    
    public Object putIfAbsent( String key , Object value ){
        Object exist = _cache.putIfAbsent( key, value ) ;
        // A null result means the value was inserted, so the tag moves only when the map actually
        // changed. The caller gets the previous value or null.
        if ( exist == null ){
            updateTag ( ) ;
        }
        return exist ;
    }
    
    /**
     * Unlike putIfAbsent, this returns whatever is now mapped. For example, with "a" -> A present,
     * putIfUnexist("a", B) returns A and leaves the tag unchanged. On an empty map it stores B,
     * refreshes the tag and returns B.
     */
    public Object putIfUnexist( String key , Object value ){
        Object exist = _cache.putIfAbsent( key, value ) ;
        if ( exist != null ) {
            return exist;
        }else{
            updateTag ( ) ;
            return value ;
        }
    }

    public Object remove ( String key ) {
        try{
            return _cache.remove( key ) ;
        }finally{
            updateTag ( ) ;
        }
    }
    
    
    
    
    /**
     * 清理缓存时候， 任何的 ResourceCell 都回收
     */
    public void clear ( ) {
        RpcMap<Object> org = null ;
        
        // Each entry is removed individually and collected, so the removed values can still be handed to the
        // close pool. Holding the _cache monitor keeps concurrent clear calls from interleaving.
        synchronized ( _cache ) {
            org = new RpcMap<Object> () ;
            for ( String key : _cache.keySet() ){
                Object value = _cache.remove( key ) ;
                // Another thread can remove a key after the key set lists it, so remove may return
                // null; such keys are skipped rather than put into the batch.
                if ( value != null ){
                    org.put( key, value );
                }
            }
        }
        // The batch is queued outside the lock. Closing happens later in the pool's handler, not
        // on the caller's thread.
        updateTag ( ) ;
        
        //延时回收
        _lazyCloseResource.add( org );
    }
    
    static LazyPool<RpcMap<Object>> _lazyCloseResource = new LazyPool<RpcMap<Object>>(1000L){
        @Override
        public void handle(List<RpcMap<Object>> lstData) {
            // Each queued batch is a map drained by clear. Only values implementing
            // ResourceCellIntf are closed; a failing close is swallowed so the remaining values in
            // the batch still get closed.
            for ( RpcMap<Object>  map : Nulls.get ( lstData ) ){
                for ( Object value : Nulls.get ( (Collection) map.values() ) ){
                    try{
                        if ( value instanceof ResourceCellIntf ){
                            ((ResourceCellIntf)value).close();
                        }
                    }catch ( Throwable e ){
                        
                    }
                }
            }
            
        }
    };
    

    /**
     * 警告： 万不得已不要使用此方法， 使用完进行Close，会导致此Cache下的 ResourceCell 被关闭
     */
    public RpcMap<Object> peekAll () {
        // Entries stay in the cache, so the returned map holds the same live objects that clear
        // would later close.
        return  new RpcMap<Object>( _cache ) ;
    }
    
    /**
     * 本方法几乎全都可以使用下面的方法替代
     */
    public RpcSet<String> keySet() {
        return  new RpcSet<String>( _cache.keySet() ) ;
    }
    
    
    
    /**
     * 根据一个条件查找，如果符合条件，则返回之，很简单的例子：
     * <pre>
     * Pair<String ,Object> pair = new Pair<String ,Object> ( "AA" , new DateTime() ) ;
     * String key = CWsCacheHelper.getCache( userId ).searchInValue( ( t -> t.equals( pair.getValue() ) ) ).key;
     * </pre>
     */
    public  Pair<String ,Object>  searchInValue ( Function<Object, Boolean> accepter ){
        // Returns the first match in ConcurrentHashMap iteration order, which is not insertion
        // order, or null when nothing matches. An accepter that returns null throws
        // NullPointerException when the result is unboxed.
        for ( Map.Entry<String, Object> ent : _cache.entrySet() ){
            if ( accepter.apply( ent.getValue() ) ){
                return new Pair<String ,Object> ( ent.getKey(), ent.getValue() ) ;
            }
        }
        return null ;
    }
    
    /**
     * 根据多个条件查找，如果符合条件，则返回之，很简单的例子：
     * <pre>
     * List<String> keys = new ArrayList<>();
     * for ( String key : CWsCacheHelper.getCache( userId ).searchInValues( ( t -> t.toString().endsWith("_v") ) ).keySet() ) {
     *     keys.add ( key ) ;
     * }
     * </pre>
     */
    public RpcMap<Object> searchInValues ( Function<Object, Boolean> accepter ){
        // Collects every match; the result is an empty map, never null, when nothing matches.
        RpcMap<Object> map = new RpcMap<> () ;
        for ( Map.Entry<String, Object> ent : _cache.entrySet() ){
            if ( accepter.apply( ent.getValue() ) ){
               map.put( ent.getKey(), ent.getValue() );
            }
        }
        return map ;
    }

    public int getExpireSecond() {
        return expireSecond;
    }

    public void setExpireSecond( int expireSecond ) {
        this.expireSecond = expireSecond;
    }
    
    @Override
    public String toString() {
        // The size is read separately from the logged contents, so under concurrent changes the
        // two may disagree.
        return this.getClass().getSimpleName ()  + " (Size=" + _cache.size() + ") : " + ToolUtilities.logString (  _cache, 3, false ) ;
    }
}
