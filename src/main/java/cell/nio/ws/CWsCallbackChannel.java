/*
 * Wraps one client connection as a cell that holds the channel's key, its text form and the client
 * UUID, and routes a callback command or a cache operation through them. callbackFront finds the
 * live channel by key and sends the command straight to it. Cache calls go to CWsCacheHelper keyed
 * by the UUID, so they fail an assertion when no UUID was given. The try-prefixed methods skip the
 * throwing prepareCache path and return null, false or -1 when no cache exists. Because the key
 * and UUID are transient, a Java-serialized copy keeps only channelInfo and loses its link to the
 * connection.
 */
package cell.nio.ws;

import bap.cells.BasicCell;

import cell.cmn.cache.IMapCell;

import com.telrito.common.nio.CNioChannelSupervise;
import com.telrito.common.nio.ws.CWsCallback;
import com.telrito.common.nio.ws.cache.CWsCacheHelper;
import com.telrito.common.nio.ws.cache.CWsChannelCache;
import com.telrito.common.nio.ws.cache.CWsChannelCacheMgr;
import com.telrito.common.nio.ws.cache.InvalidCacheException;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.CallbackUtil;
import com.telrito.nio.crpc.RpcMap;
import com.telrito.nio.crpc.RpcSet;

import flutter.rpc.CRpcCallbackCmd;
import flutter.rpc.WsCallbackResult;

import io.netty.channel.Channel;

import java.util.List;

/**
 * Callback channel bound to a client connection, giving access to the client's cache.
 */
public class CWsCallbackChannel extends BasicCell implements IWsCallbackChannel {

	private static final long serialVersionUID = 1493916676513239034L;
	/**
	 * Used only to make assertion messages in prepareRootChannel readable.
	 */
	String channelInfo; // toString of Channel
	/**
	 * The cache key for every cache call except tryGetValue; if it is null or empty, those calls
	 * fail in prepareClientUuid.
	 */
	transient String _rootClientUuid;
	/**
	 * The key used to find the live channel; it is null in instances made by the protected
	 * constructor.
	 */
	transient String _rootChannelKey;

	/**
	 * The config key that initThis reads; with no value set, the default is 1 * 60 * 1000 = 60000
	 * ms, one minute.
	 */
	public static final String CWS_CALLBACK_CHANNEL_EXPIRE_MS = "cws.callback.channel.expire.ms";
	public static final long default_channel_expire_ms = 1 * 60 * 1000L; 

	public void onClose() {
	}
	
	/**
	 * Leaves the key and UUID null, so callbacks and cache calls on such an instance fail their
	 * assertions.
	 */
	protected CWsCallbackChannel() {
		initThis();
	}

	public CWsCallbackChannel(String clientUuid, Channel channel) {
		// Fails fast on a null channel before anything is derived from it.
		this.channelInfo = CmnUtil.assertNotNull(channel, "NULL channel").toString();
		this._rootChannelKey = CallbackUtil.getChannelKey(channel);
		this._rootClientUuid = clientUuid;
		// The channel is bound to the UUID in the cache manager only when a UUID is given;
		// otherwise no cache binding is made.
		if(!CmnUtil.isStringEmpty(clientUuid)) {
			CWsChannelCacheMgr.get().bindChannel(clientUuid, _rootChannelKey);			
		}
		// Runs last so the expiry is set once the fields are filled.
		initThis();
	}

	public String getRootChannelKey() {
		return _rootChannelKey;
	}

	public void initThis() {
		// For example, with no config entry the cell expires after 60000 ms.
		setExpireTime(MppContext.getLong(CWS_CALLBACK_CHANNEL_EXPIRE_MS, default_channel_expire_ms));
	}

	/**
	 * Returns null, rather than failing, when the current thread carries no callback channel.
	 */
	public static CWsCallbackChannel buildFromThread(String clientUuid) {
		Channel channel = CWsCallback.getCurrentChannel();
		if(channel == null) {
			return null;
		}
		return new CWsCallbackChannel(clientUuid, channel);
	}
	
	/**
	 * Looks up the live channel of the root connection; fails if it is gone.
	 */
	private Channel prepareRootChannel() {
		// A null key means the instance was not built from a channel; a null lookup result means
		// the connection is no longer registered.
		Channel channel = CNioChannelSupervise.findChannel(
				CmnUtil.assertNotNull(
						getRootChannelKey(), 
						"Only root source of connection could invoke this function. Please ensure owner is RPC Container.\n" +
								"Channel: "+this.channelInfo+", CurrentIP="+ToolBasic.getCurrentIP()
				));
		return CmnUtil.assertNotNull(channel, "There isn't valid connection channel : " + getRootChannelKey() + " - ["+this.channelInfo+"], CurrentIP="+ToolBasic.getCurrentIP());
	}

	public String prepareClientUuid() {
		// assertNotEmpty guards every UUID-keyed cache call below, so an empty UUID fails here,
		// before any cache lookup.
		return CmnUtil.assertNotEmpty(this._rootClientUuid, "Need to initial application UUID with channel");
	}

	@Override
	public WsCallbackResult callbackFront(CRpcCallbackCmd cmd) {
		// The assert runs only with -ea; without it a null cmd fails on the next line with
		// NullPointerException.
		assert cmd != null;
		// Every send overwrites reqId with a fresh random id, so a reused command object gets a
		// new id each time.
		cmd.reqId = ToolUtilities.allocRandomID();
		return CWsCallback.dirCallback(prepareRootChannel(), cmd);
	}
	
	@Override
	public Object getCacheValue(String valueKey) throws InvalidCacheException {
		return CWsCacheHelper.getValue(prepareClientUuid(), valueKey);
	}


	@Override
	public Object tryGetCacheValue(String valueKey) {
		return CWsCacheHelper.tryGetValue(prepareClientUuid(), valueKey);
	}
	
	@Override
	public Object tryGetValue(String clientKey, String valueKey) {
		// Uses the caller's client key, not this channel's UUID, so it works even when no UUID was
		// bound.
		return CWsCacheHelper.tryGetValue(clientKey, valueKey);
	}

	@Override
	public Object removeCacheValue(String valueKey) throws InvalidCacheException {
		return CWsCacheHelper.removeValue(prepareClientUuid(), valueKey);
	}

	@Override
	public void clearCache() {
		CWsCacheHelper.clear(prepareClientUuid());
	}

	@Override
	public void putCacheValue(String valueKey, Object value) {
		// Also passes the channel key, as getOrCreateSubCache does, so the helper can tie the
		// stored data to this connection.
		CWsCacheHelper.putValue(getRootChannelKey(), prepareClientUuid(), valueKey, value);
	}

	@Override
	public RpcSet<String> getAllCacheKeys() throws InvalidCacheException {
		return CWsCacheHelper.getAllKeys(prepareClientUuid());
	}

	@Override
	public RpcMap<Object> peekAllCache() throws InvalidCacheException {
		return CWsCacheHelper.peekAll(prepareClientUuid());
	}

	@Override
	public void setCacheExpireSecond(int second) throws InvalidCacheException{
		CWsCacheHelper.setCacheExpireSecond(prepareClientUuid(), second);
	}

	@Override
	public CWsChannelCache getCache() {
		return CWsCacheHelper.getCache(prepareClientUuid());
	}

	@Override
	public IMapCell<String, Object> getOrCreateSubCache(String key) {
		return CWsCacheHelper.getOrCreateSubCache(getRootChannelKey(), prepareClientUuid(), key);
	}

	@Override
	public int getCacheSize() throws InvalidCacheException {
		// prepareCache throws InvalidCacheException when no cache exists, whereas getCache, used
		// by the try methods, returns null.
		return CWsCacheHelper.prepareCache(prepareClientUuid()).size();
	}

	@Override
	public boolean containCacheKey(String key) throws InvalidCacheException {
		return CWsCacheHelper.prepareCache(prepareClientUuid()).containsKey(key);
	}

	@Override
	public boolean tryContainCacheKey(String key) {
		CWsChannelCache cache = CWsCacheHelper.getCache(prepareClientUuid());
		if (cache == null)
			return false;
		return cache.containsKey(key);
	}
	
	@Override
	public int tryGetCacheSize() {
		CWsChannelCache cache = CWsCacheHelper.getCache(prepareClientUuid());
		// -1 lets callers tell a missing cache apart from an empty one, which gives 0.
		if (cache == null)
			return -1;
		return cache.size();
	}

	@Override
	public boolean isCacheEmpty() throws InvalidCacheException {
		return CWsCacheHelper.prepareCache(prepareClientUuid()).isEmpty();
	}

	@Override
	public List<String> getChannelInfoOfCache() {
		return CWsCacheHelper.getChannelInfoOfCache(prepareClientUuid());
	}

	@Override
	public boolean isCachePresent() {
		CWsChannelCache cache = CWsCacheHelper.getCache(prepareClientUuid());
		return cache != null;
	}

	@Override
	public Object tryRemoveCacheValue(String valueKey) {
		CWsChannelCache cache = CWsCacheHelper.getCache(prepareClientUuid());
		if (cache == null)
			return null;
		return cache.remove(valueKey);
	}

	@Override
	public RpcSet<String> tryGetAllCacheKeys() {
		CWsChannelCache cache = CWsCacheHelper.getCache(prepareClientUuid());
		if (cache == null)
			return null;
		return cache.keySet();
	}

	@Override
	public RpcMap<Object> tryPeekAllCache() {
		CWsChannelCache cache = CWsCacheHelper.getCache(prepareClientUuid());
		if (cache == null)
			return null;
		return cache.peekAll();
	}
}
