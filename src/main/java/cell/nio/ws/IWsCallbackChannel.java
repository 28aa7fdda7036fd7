/*
 * Contract for a per-connection callback channel: callbackFront sends a command to the client
 * side, and the other methods read and change that client's cache. Most methods that declare
 * InvalidCacheException have a try-prefixed twin that declares none; setCacheExpireSecond and
 * isCacheEmpty have no twin.
 */
package cell.nio.ws;

import cell.ResourceCellIntf;
import cell.cmn.cache.IMapCell;

import com.telrito.common.nio.ws.cache.CWsChannelCache;
import com.telrito.common.nio.ws.cache.InvalidCacheException;
import com.telrito.nio.crpc.RpcMap;
import com.telrito.nio.crpc.RpcSet;

import flutter.rpc.CRpcCallbackCmd;
import flutter.rpc.WsCallbackResult;

import java.util.List;

public interface IWsCallbackChannel extends ResourceCellIntf {

	void putCacheValue(String valueKey, Object value);

	Object getCacheValue(String valueKey) throws InvalidCacheException;

	Object removeCacheValue(String valueKey) throws InvalidCacheException;
	
	Object tryRemoveCacheValue(String valueKey);

	RpcSet<String> getAllCacheKeys() throws InvalidCacheException;

	RpcSet<String> tryGetAllCacheKeys();

	RpcMap<Object> peekAllCache() throws InvalidCacheException;

	RpcMap<Object> tryPeekAllCache();

	void setCacheExpireSecond(int second) throws InvalidCacheException;

	CWsChannelCache getCache();

	IMapCell<String, Object> getOrCreateSubCache(String key);

	int getCacheSize() throws InvalidCacheException;

	boolean containCacheKey(String key) throws InvalidCacheException;

	boolean isCacheEmpty() throws InvalidCacheException;

	List<String> getChannelInfoOfCache();

	boolean isCachePresent();

	public WsCallbackResult callbackFront(CRpcCallbackCmd cmd);

	Object tryGetCacheValue(String valueKey);

	/**
	 * Unlike the other lookups, this takes an explicit client key instead of the channel's own.
	 */
	Object tryGetValue(String clientKey, String valueKey);

	boolean tryContainCacheKey(String key);

	int tryGetCacheSize();

	void clearCache();
}
