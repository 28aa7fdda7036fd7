/*
 * Converts values that cross an RPC channel. On export, callbacks become stubs and RPC container
 * objects become data wrappers; on import, the reverse happens. Proxy classes for remote callbacks
 * are built by compiling generated Java source and are cached per interface class. An outgoing
 * callback call registers a waiter under its request ID, sends the request, then polls the shared
 * waiter map until a response arrives, the timeout passes or a health check throws. Incoming calls
 * run on a thread pool: the target is found by UUID, invoked reflectively, and answered on the
 * same channel, and saveResponse wakes the waiting caller.
 */
package com.telrito.nio.crpc;

import cmn.util.Nulls;

import com.telrito.client.util.CmnEvent.CmnRunnable;
import com.telrito.client.util.CmnEvent.EThreadPool;
import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.CachePool.LRUCache;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.common.util.javac.LvClassLoader;
import com.telrito.common.util.javac.LvJavac;
import com.telrito.ms.tool.CmnUtil;

import crpc.CRpcCallbackIntf;
import crpc.CRpcCallbackProxyInterface;
import crpc.CRpcCallbackStub;
import crpc.CRpcDataWrapper;
import crpc.CallbackLocalMethod;
import crpc.Transport;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;

public class CallbackUtil {
	/**
	 * The key is the long text form of the Netty channel ID.
	 */
	public static String getChannelKey(Channel channel) {
		return channel.id().asLongText();
	}

	/**
	 * Replaces each non-null element of the caller's array in place with its exported form, so a
	 * local callback becomes a stub. For an array of non-primitive type, each element is exported
	 * in place. Primitive arrays such as int[] are sent unchanged. A null array is a no-op.
	 */
	public static void exportOutputParams(Channel channel, Object[] params) throws Exception {
		if (params == null) {
			return;
		}

		for (int i = 0; i < params.length; i++) {
			Object param = params[i];
			if (param != null && !param.getClass().isPrimitive()) {
				if (param != null &&  param.getClass().isArray()) {
					if (!param.getClass().getComponentType().isPrimitive()) {
						Object[] paramOfParam = (Object[]) param;
						
						for (int j = 0; j < paramOfParam.length; j++) {
							paramOfParam[j] = exportRpcObject(channel, paramOfParam[j]);
						}
						params[i] = paramOfParam;
					}
				}
				else
					params[i] = exportRpcObject(channel, param);
			}
		}

	}

	/**
	 * Writes the "__callbackTimout" field reflectively; the name must match the spelling emitted
	 * by generateCallbackProxyCode, which declares it only for proxies of interfaces.
	 */
	public static void setCallbackProxyTimeout(CRpcCallbackIntf proxy,
			long timeout) throws Exception {
		ToolUtilities.setFieldValue(proxy, "__callbackTimout", timeout);
	}

	/*********************** Convert Params Begin ****************************/
	public static void convertRequestParam(Channel channel, Object[] params)
			throws Exception {
		// Mirrors exportOutputParams on the receiving side: elements are replaced in place with
		// importRpcObject results, and arrays of non-primitive type have their elements converted
		// in place.
		if (params == null) {
			return;
		}

		for (int i = 0; i < params.length; i++) {
			Object param = params[i];
			if (param != null && !param.getClass().isPrimitive()) {
				if (param != null &&  param.getClass().isArray()) {
					if (!param.getClass().getComponentType().isPrimitive()) {
						Object[] paramOfParam = (Object[]) param;
						for (int j = 0; j < paramOfParam.length; j++) {
							paramOfParam[j] = importRpcObject(channel, paramOfParam[j]);
						}
						params[i] = paramOfParam;
					}
				}
				else
					params[i] = importRpcObject(channel, params[i]);
			}
		}
	}

	/**
	 * Stubs become live proxies bound to the given channel, wrappers are rebuilt into their
	 * original class, and anything else passes through unchanged. A failure while building a proxy
	 * is rethrown as a runtime exception.
	 */
	public static Object importRpcObject(Channel channel, Object o) throws Exception {
		if (o == null) {
			return o;
		}

		if (o instanceof CRpcCallbackStub) {
			try {
				return buildCallbackProxy((CRpcCallbackStub) o, channel);
			} catch (Exception exp) {
				ToolUtilities.throwRuntimeException(exp);
			}
		} else if (o instanceof CRpcDataWrapper) {
			return importDataWrapper(channel, (CRpcDataWrapper) o);
		}
		return o;
	}

	/**
	 * Rebuilds the object by creating an instance of the recorded data class and setting each
	 * named field to its recursively imported value. Afterwards, elements are appended to the new
	 * instance if it is a Collection, or keys and values are put into it if it is a Map. Fields
	 * that were null on export are absent from the wrapper, so they keep whatever value the new
	 * instance starts with.
	 */
	public static Object importDataWrapper(Channel channel, CRpcDataWrapper wrapper) throws Exception {
		if (wrapper == null) {
			return null;
		}

		Object objFake = ClassFactory.newInstance(wrapper.getDataClass());
		CmnUtil.assertTrue(CRpcUtil.isRpcContainer(objFake.getClass()), "Can not convert from RPC container : " + objFake.getClass());
		for (Map.Entry<String, Object> ent : wrapper.entrySet()) {
			CmnUtil.setFieldValue(objFake, ent.getKey(), importRpcObject(channel, ent.getValue()));
		}

		if (objFake instanceof Collection && wrapper.getListData() != null) {
			for (Object ele : wrapper.getListData()) {
				((Collection) objFake).add(importRpcObject(channel, ele));
			}
		}
		if (objFake instanceof Map && wrapper.getMapData() != null) {
			Iterator<Map.Entry> it = wrapper.getMapData().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry ent = it.next();
				Object key = importRpcObject(channel, ent.getKey());
				Object value = importRpcObject(channel, ent.getValue());
				((Map) objFake).put(key, value);
			}
		}

		return objFake;
	}

	/********************** Convert Params End ******************************/

	/****************** Export Data Warpper***********************************/
	public static Object exportRpcFieldValue(Channel channel, Object data) throws Exception {
		// Field values go through the same conversion as top-level objects, so nested callbacks
		// and containers are handled recursively.
		return exportRpcObject(channel, data);
	}

	/**
	 * Callbacks are exported as stubs through exportOutputProxy, and container objects become
	 * wrappers. Every other value, including null, is returned as it is.
	 */
	public static Object exportRpcObject(Channel channel, Object o) throws Exception {
		if (o == null) {
			return o;
		}

		if (o instanceof CRpcCallbackIntf) {
			return exportOutputProxy(channel, (CRpcCallbackIntf) o);
		} else if (CRpcUtil.isRpcContainer(o.getClass())) {
			CRpcDataWrapper wrapper = exportDataWrapper(channel, o);

			for (Map.Entry<String, Object> ent : wrapper.entrySet()) {
				ent.setValue(exportRpcObject(channel, ent.getValue()));
			}

			return wrapper;
		}

		return o;
	}

	/**
	 * Records the runtime class, then copies fields into the wrapper by name. Transient fields are
	 * skipped. An inherited field is kept only if it is declared in a container class. Example:
	 * for B extends A extends P, where A is a container and P is not, the fields of B and A are
	 * copied and the fields of P are dropped.
	 */
	public static CRpcDataWrapper exportDataWrapper(Channel channel, Object data) throws Exception {
		if (data == null) {
			return null;
		}

		CmnUtil.assertTrue(CRpcUtil.isRpcContainer(data.getClass()), "Can not convert to RPC container : " + data.getClass());

		CRpcDataWrapper wrapper = new CRpcDataWrapper(data.getClass());
		List<Field> lstF = CmnUtil.getAllField(data.getClass(), false);

		for (Field f : Nulls.get(lstF)) {
			if (Modifier.isTransient(f.getModifiers())) {
				continue;
			}
			if ((!f.getDeclaringClass().equals(data.getClass()))
					&& (!CRpcUtil.isRpcContainer(f.getDeclaringClass()))) {
				continue;
			}

			// Opens private fields so that f.get can read them.
			if (!f.isAccessible()) {
				f.setAccessible(true);
			}

			try {
				Object v = f.get(data);
				// Null field values are left out, so the wrapper only holds fields that were set.
				if (v != null) {
					wrapper.put(f.getName(), exportRpcFieldValue(channel, v));
				}
			} catch (Throwable exp) {
				CmnUtil.throwRuntimeException(exp);
			}
		}

		// Elements are exported into a fresh collection of the same runtime class, so the caller's
		// own collection is left unmodified.
		if (data instanceof Collection) {
			Collection lst = (Collection) data;
			Collection lstNew = ToolBasic.newObject(lst.getClass());
			for (Object c : lst) {
				lstNew.add(exportRpcObject(channel, c));
			}
			wrapper.setListData(lstNew);
		} else if (data instanceof Map) {
			Map map = (Map) data;
			Map mapNew = ToolBasic.newObject(map.getClass());
			Iterator<Map.Entry> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry ent = it.next();
				Object k = ent.getKey();
				Object v = ent.getValue();
				
				k = exportRpcObject(channel, k);
				v = exportRpcObject(channel, v);

				mapNew.put(k, v);
			}
			wrapper.setMapData(mapNew);
		}

		return wrapper;
	}

	public static boolean isAnalyseCollection() {
		return true;
	}

	public static boolean isAnalyseMap() {
		return true;
	}

	/********************* Export Data Wrapper Endo ********************/

	public static Object exportOutputProxy(Channel channel, CRpcCallbackIntf callback) throws Exception {
		// A local callback is registered in CallbackCache for this channel. A proxy for a remote
		// callback can be passed on only if it supports bridging. In that case, the cached
		// callback with the same UUID is preferred over the proxy itself, and the chosen one is
		// registered so calls arriving from this channel can be relayed. Last access is updated
		// before the stub is built.
		if (callback == null) {
			return callback;
		} else if (callback.isProxy()) {
			if (!callback.isSupportBridge()) {
				throw new RuntimeException("This callback does not support bridge");
			}

			CRpcCallbackIntf bridge = CallbackCache.getCallback(callback.getCallbackUuid());
			if (bridge == null) {
				bridge = callback;
			}
			CallbackCache.exportCallback(channel, bridge);

			callback = bridge;
		} else {
			CallbackCache.exportCallback(channel, callback);
		}
		callback.updateLastAccess();
		return buildStub(callback);
	}

	/**
	 * Walks the class and then its superclasses in the order getAllSuper gives, and returns the
	 * first directly declared interface that inherits from CRpcCallbackIntf. Example: Impl extends
	 * Base, and Base implements MyCb; Impl declares no interfaces, so MyCb is found on Base.
	 * Returns null if none is found.
	 */
	public static Class getCallbackInterface(Class callbackClass) {
		List<Class> lstCls = CmnUtil.getAllSuper(callbackClass, false);
		lstCls.add(0, callbackClass);
		Class mainInterface = null;
		for (Class cls : lstCls) {
			Class[] intfs = cls.getInterfaces();

			if (intfs != null) {
				for (Class intf : intfs) {
					if (CmnUtil.isInheritFrom(intf, CRpcCallbackIntf.class)) {
						mainInterface = intf;
						break;
					}
				}
			}

			if (mainInterface != null) {
				break;
			}

		}
		return mainInterface;
	}

	public static CRpcCallbackStub buildStub(CRpcCallbackIntf callback) {
		Class mainInterface = getCallbackInterface(callback.getClass());
		CmnUtil.assertNotNull(mainInterface, CmnUtil.getString("Illegal Callback object, shold be child interface of CRpcCallbackIntf"));

		CRpcCallbackStub stub = new CRpcCallbackStub(mainInterface.getName(),
				callback.getClass().getName(), callback.getCallbackUuid(),
				callback.getTimeout());

		if ((callback.isProxy()) && (callback instanceof CRpcCallbackStub)) {
			if (!CmnUtil.isObjectEmpty(((CRpcCallbackStub) callback)
					.getExtFields())) {
				stub.setExtFields(new HashMap<String, Object>(((CRpcCallbackStub) callback).getExtFields()));
			}
		} else {
			List<Field> toF = ToolUtilities.getAllField(callback.getClass(),
					false);
			for (Field f : toF) {
				int mod = f.getModifiers();
				if ((Modifier.isTransient(mod)) || (Modifier.isStatic(mod))) {
					continue;
				}
				Transport trs = f.getAnnotation(Transport.class);

				if ((trs != null) && (trs.value())) {
					try {
						if (!f.isAccessible()) {
							f.setAccessible(true);
						}
						Object o = f.get(callback);
						if (o != null) {
							stub.putExtField(f.getName(), o);
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}
			}
		}
		return stub;
	}

	/**
	 * Guards the LRU cache, which holds up to 100 generated proxy classes keyed by callback
	 * interface class.
	 */
	static ReentrantLock _lockCache = new ReentrantLock();
	static LRUCache<Class, Class<CRpcCallbackIntf>> _proxyCache = new LRUCache<Class, Class<CRpcCallbackIntf>>(100);

	public static Class<CRpcCallbackIntf> getCachedProxy(Class srcClass) {
		_lockCache.lock();
		try {
			return _proxyCache.get(srcClass);
		} finally {
			_lockCache.unlock();
		}
	}

	public static void putCachedProxy(Class srcClass,
			Class<CRpcCallbackIntf> proxyClass) {
		_lockCache.lock();
		try {
			_proxyCache.put(srcClass, proxyClass);
		} finally {
			_lockCache.unlock();
		}
	}

	public static int getCacheSize() {
		return _proxyCache.size();
	}

	/**
	 * On a cache miss, proxy source is generated for the interface. The class name is built from
	 * the implementation's simple name, with characters outside [A-Za-z0-9_$] replaced by "_".
	 * Example: "My-Cb" becomes "My_Cb_CRpcCallbackProxy_" followed by a random ID. The source is
	 * compiled, the first class file is loaded and the class is cached. Two threads missing at
	 * once each compile a class, and the later put wins.
	 */
	public static CRpcCallbackIntf buildCallbackProxy(CRpcCallbackStub rmtBean, Channel channel) throws Exception {
		Class intfCls = ClassFactory.loadClass(rmtBean.getInterfaceName());
		CmnUtil.assertTrue(CmnUtil.isInheritFrom(intfCls, CRpcCallbackIntf.class), "Illegal callback interface : " + intfCls);

		Class<CRpcCallbackIntf> proxyClass = getCachedProxy(intfCls);
		if (proxyClass == null) {
			String mainClass = getProxyClassName(LvJavac.getSimpleName(rmtBean
					.getImplCalssName()).replaceAll("[^A-Za-z0-9_$]", "_"))
					+ "_"
					+ ToolUtilities.allocRandomID();

			String code = generateCallbackProxyCode(intfCls, mainClass);
			debug("------------ Callback Code -------------\n" + code);

			LvJavac c = new LvJavac();

			try (LvClassLoader clsLoader = c.getClassLoader()) {
				// Uses the interface's package because the generated source declares that same
				// package.
				String fullClassName = LvJavac.getPackageFromFullClass(intfCls.getCanonicalName()) + "." + mainClass;
				LvJavac.LvCompileResult rs = c.compile(new ICompilationUnit[] { new CompilationUnit(code.toCharArray(), mainClass, "UTF-8") });
				if (rs.getOneResult().hasErrors()) {
					throw new Exception("Failed to compile proxy code : " + "\n" + ToolUtilities.logString(rs.getOneResult().getErrors(), true) + "\n\n---------- CODE -----------\n" + code);
				}

				ClassFile[] clsFile = rs.getOneResult().getClassFiles();

				clsLoader.addClassByte(fullClassName, clsFile[0].getBytes());

				proxyClass = (Class<CRpcCallbackIntf>) clsLoader
						.loadClass(fullClassName);

				putCachedProxy(intfCls, proxyClass);
			}
		}
		// The public no-arg constructor always emitted in the generated source makes this call
		// possible. The UUID, timeout, stub and channel are then set so that calls can be
		// forwarded.
		CRpcCallbackIntf proxy = proxyClass.newInstance();
		proxy.setCallbackUuid(rmtBean.getUuid());
		proxy.setTimeout(rmtBean.getTimeout());

		proxy._proxySetRemoteStub(rmtBean);
		_proxySetRemoteChannel(proxy, channel);
		return proxy;
	}

	public static String getProxyClassName(String simpleName) {
		return simpleName + "_CRpcCallbackProxy";
	}

	public static String generateCallbackProxyCode(Class clazz, String proxyClassSimpleName) {
		String clsBody = "";
		String pkg = LvJavac.getPackageFromFullClass(clazz.getCanonicalName());
		if (!CmnUtil.isStringEmpty(pkg)) {
			clsBody = "package " + pkg + ";";
		}

		clsBody = clsBody + "\nimport java.util.HashMap;";

		if (clazz.isInterface()) {
			clsBody = clsBody + "\npublic class " + proxyClassSimpleName + " implements " + clazz.getCanonicalName() + ", " + CRpcCallbackProxyInterface.class.getName();
		} else {
			clsBody = clsBody + "\npublic class " + proxyClassSimpleName + " extends " + clazz.getCanonicalName() + " implements " + CRpcCallbackProxyInterface.class.getName();
		}
		clsBody = clsBody + "{";

		List<Method> allMethods = CRpcCodeUtil.getMethod(clazz);

		List<String> lstMethodBody = new ArrayList<String>();
		for (Method m : allMethods) {
			int modi = m.getModifiers();
			if ((Modifier.isInterface(modi)) || (Modifier.isNative(modi)) || (!Modifier.isPublic(modi)) ||
					((m.getAnnotation(CallbackLocalMethod.class) != null) && (
							m.getAnnotation(CallbackLocalMethod.class)
									.value()))) {
				continue;
			}

			String mBody = generateMethodBody(m);

			if (!lstMethodBody.contains(mBody)) {
				lstMethodBody.add(mBody);
			}
		}

		for (String sMth : lstMethodBody) {
			clsBody = clsBody + "\n" + sMth + "\n";
		}

		clsBody = clsBody + "\n    public " + CRpcCallbackStub.class.getName() + " " + "__rmtStub" + "=null;";
		// Marked transient; the name must match the reflective access in _proxySetRemoteChannel
		// and _proxyGetRemoteChannel.
		clsBody = clsBody + "\n    public transient " + Channel.class.getName() + " " + "__proxyChannel" + "=null;";

		if (clazz.isInterface()) {
			clsBody = clsBody + "\n    protected String __callbackUuid;\r\n";
			clsBody = clsBody + "\n    public void setCallbackUuid(String uuid){__callbackUuid = uuid;}";
			clsBody = clsBody + "\n    public String getCallbackUuid(){return __callbackUuid;}";

			clsBody = clsBody + "\n    protected long __callbackTimout = 60000;\r\n";
			clsBody = clsBody + "\n    public long getTimeout(){return __callbackTimout;}";
			clsBody = clsBody + "\n    public void setTimeout(long timeout){__callbackTimout = timeout;}";
		}

		clsBody = clsBody + "\n    public " + proxyClassSimpleName + "(){}";
		clsBody = clsBody + "\n    public boolean isProxy(){ return true;}";
		clsBody = clsBody + "\n    public void close(){";
		// The generated close sends "close" to the remote side, and releaseLocalCache runs in a
		// finally block, so it happens even when the remote call throws.
		clsBody = clsBody + "\n        try{" + CallbackUtil.class.getName() + ".closeRemoteCallback(this);\n}";
		clsBody = clsBody + "\n        finally{\n        releaseLocalCache();\n    }";
		clsBody = clsBody + "\n    }";
		clsBody = clsBody + "\n    public String toString() { return \"CALLBACK PROXY [\" + __rmtStub+ \"] -> FROM : \" + __proxyChannel;}";
		clsBody = clsBody + "\n}";

		return clsBody;
	}

	/**
	 * Emits the method head, name, parameter list and throws clause. The body calls
	 * executeCallback(this, "name", params…), and for non-void methods the result is cast to the
	 * compatible class of the return type.
	 */
	public static String generateMethodBody(Method method) {
		StringBuilder sBody = new StringBuilder("");

		sBody.append(CRpcCodeUtil.generateMethodHead(method));
		sBody.append(method.getName() + "(");

		sBody.append(CRpcCodeUtil.generateParamDeclare(method));
		sBody.append(")");

		sBody.append(CRpcCodeUtil.generateMethodThrow(method));

		sBody.append("{");
		sBody.append("\n");

		if (!CRpcCodeUtil.isVoidReturn(method)) {
			Class clzReturn = method.getReturnType();
			String retrunConvert = CRpcCodeUtil.getClassCodeText(ToolUtilities.getCompatibleClass(clzReturn));
			sBody.append("return (" + retrunConvert + ") ");
		}

		sBody.append(CallbackUtil.class.getName() + ".executeCallback(this, \"" + method.getName() + "\"" + CRpcCodeUtil.generateParamCode(method) + ");");

		sBody.append("\n}");

		return sBody.toString();
	}

	/**
	 * Runs on the receiving side. The request is queued to the pool so the channel's handler
	 * thread is not held up by the callback's execution.
	 */
	public static void executeCallback(ChannelHandlerContext ctx, CRpcCallbackReq req) {
		CallbackJob job = new CallbackJob(ctx, req);
		_callbackPool.run(job);
	}

	/**
	 * Pool size comes from the "nio.rpc.pool.size" setting, or 2000 when it is unset.
	 */
	static EThreadPool _callbackPool = new EThreadPool("CRPC Callback Pool", 1,
			MppContext.getInt("nio.rpc.pool.size", 2000), false);

	static class CallbackJob extends CmnRunnable {
		ChannelHandlerContext ctx;
		CRpcCallbackReq req;

		public CallbackJob(ChannelHandlerContext ctx, CRpcCallbackReq req) {
			this.ctx = ctx;
			this.req = req;
		}

		/**
		 * Installs the caller's RPC context on the pooled thread and clears it in finally, so it
		 * does not leak into later jobs. Errors are logged with the remote address and not
		 * rethrown.
		 */
		@Override
		public void run() {
			try {
				CRpcAdapter.setThreadContext(this.req.getContext());
				try {
					CallbackUtil.syncExecuteCallback(this.ctx, this.req);
				} finally {
					CRpcAdapter.clearThreadContext();
				}
			} catch (Throwable err) {
				ToolUtilities.error("Callback Module", "Failed to execute callback from : " + this.ctx.channel().remoteAddress(), err);
			}
		}
	}

	/**
	 * "isAlive" probes do not count as activity, so a callback that is only health-checked is not
	 * kept looking recently used.
	 */
	static void tryUpdateAccess(CRpcCallbackIntf callbackSrv, CRpcCallbackReq req) {
		if ("isAlive".equals(req.getFunction())) {
			return;
		}
		callbackSrv.updateLastAccess();
	}

	/**
	 * The response always carries the request ID. An unknown UUID raises CallbackInvalidException.
	 * Parameters are imported in place, last access is updated before and after the reflective
	 * call, and the result is exported. Any failure becomes the response's error instead of
	 * propagating.
	 */
	private static void syncExecuteCallback(ChannelHandlerContext ctx, CRpcCallbackReq req) throws Exception {
		CRpcCallbackResponse res = new CRpcCallbackResponse();
		res.setReqID(req.getReqID());

		CRpcCallbackIntf callbackSrv = null;
		try {
			callbackSrv = CallbackCache.getCallback(req.getCallbackUuid());

			if (callbackSrv == null) {
				throw new CallbackInvalidException(CmnUtil.getString("Callback service is invalid or closed")
						+ " : Current Channel=" + ctx.channel()
						+ ", Function="
						+ req.getFunction()
						+ ToolUtilities.logString(req.getParams(), false)
						+ " (" + req + ")");
			}

			convertRequestParam(ctx.channel(), req.getParams());
			
			tryUpdateAccess(callbackSrv, req);
			Object objRet = ToolUtilities.callFunction(callbackSrv, req.getFunction(), req.getParams());
			tryUpdateAccess(callbackSrv, req);

			objRet = exportRpcObject(ctx.channel(), objRet);
			res.setResult(objRet);
		} catch (Throwable err) {
			res.setErr(CallbackExecutionException.wrapInvokeException("" + callbackSrv, req.getFunction(), err));
		}
		// If sending fails, for example because the result cannot be encoded, the response is
		// resent with a null result and the send error in remote form.
		try {
			CWsUtil.sendMessage(ctx.channel(), getCodec(), res);
		} catch (Throwable err) {
			res.setResult(null);
			res.setErr(ToolUtilities.convertException2Remote(err));
			CWsUtil.sendMessage(ctx.channel(), getCodec(), res);
		}

	}

	/**
	 * Acts only if a waiter is registered for the ID. The waiter's map entry is replaced by the
	 * response before notify, so a caller that wakes from its own timeout still finds the response
	 * through popReturn. Returns false for IDs already cleared, such as after a timeout.
	 */
	protected static boolean saveResponse(CRpcCallbackResponse res) {
		CRpcClient.Waiter wt = getWaiter(res.getReqID());
		if (wt != null) {
			_mapCallbackWaiter.put(res.getReqID(), res);
			synchronized (wt) {
				wt.notify();
			}

			return true;
		}
		return false;

	}

	/***************************** Invoke **********************************/

	static ConcurrentHashMap<Long, Object> _mapCallbackWaiter = new ConcurrentHashMap<Long, Object>();

	/**
	 * The map holds, for each request ID, either the pending Waiter or, once the reply arrives,
	 * the response object. This returns only the former.
	 */
	public static CRpcClient.Waiter getWaiter(long id) {
		Object obj = _mapCallbackWaiter.get(id);
		if ((obj != null) && (obj instanceof CRpcClient.Waiter)) {
			return (CRpcClient.Waiter) obj;
		}
		return null;
	}

	public static Object clearWaiter(long id) {
		return _mapCallbackWaiter.remove(Long.valueOf(id));
	}

	/**
	 * Takes the entry only if it is a response, leaving a pending waiter in place.
	 */
	public static CRpcResponse popReturn(long id) {
		Object obj = _mapCallbackWaiter.get(id);

		if ((obj != null) && (obj instanceof CRpcResponse)) {
			_mapCallbackWaiter.remove(Long.valueOf(id));
			return (CRpcResponse) obj;
		}
		return null;
	}

	/**
	 * The waiter is registered before sending, so a fast reply already finds it. Parameters are
	 * exported into the caller's array. On failure the entry is removed and the error is rethrown.
	 */
	public static CRpcClient.Waiter sendCallbackReq(CRpcCallbackReq req, Channel channel) throws Exception {
		CRpcClient.Waiter wt = new CRpcClient.Waiter();

		_mapCallbackWaiter.put(req.getReqID(), wt);
		try {
			exportOutputParams(channel, req.getParams());
			CWsUtil.sendMessage(channel, getCodec(), req);
			return wt;
		} catch (Throwable err) {
			clearWaiter(req.getReqID());
			ToolUtilities.throwException(err);
		}
		return null;
	}

	public static CRpcCodec getCodec() {
		return CRpcAdapter.getGlobalCodec();
	}

	/**
	 * Uses twice the health timeout rather than the proxy's own timeout.
	 */
	public static void closeRemoteCallback(CRpcCallbackIntf proxy) {
		executeCallback(proxy, CRpcChecker.getHealthTimeout() * 2L, "close");
	}

	/**
	 * A negative proxy timeout defers to the stub's timeout. Example: proxy timeout -1 and stub
	 * timeout 30000 means the call waits up to 30000 ms.
	 */
	public static Object executeCallback(Object proxyObj, String func, Object... params) {
		CRpcCallbackIntf proxy = (CRpcCallbackIntf) proxyObj;
		CRpcCallbackStub rmtBean = proxy._proxyGetRemoteStub();

		long timeout = proxy.getTimeout();
		if (timeout < 0L) {
			timeout = rmtBean.getTimeout();
		}

		return executeCallback(proxy, timeout, func, params);
	}

	/**
	 * Builds the request from the proxy's UUID, the function, the parameters and the current RPC
	 * context, then sends it and loops. When no response is present, it waits up to one interval
	 * (saveResponse's notify ends the wait early), checks channel health, which may throw, and
	 * throws a timeout once the elapsed time exceeds the limit. The waiter entry is always removed
	 * in finally.
	 */
	public static Object executeCallback(CRpcCallbackIntf proxy, long timeout, String func, Object... params) {
		try {
			proxy._proxyGetRemoteStub();
			Channel channel = _proxyGetRemoteChannel(proxy);

			CRpcCallbackReq req = new CRpcCallbackReq(proxy.getCallbackUuid(), func, params);
			req.setContext(CRpcAdapter.getRpcContext());

			long timeInterval = CRpcChecker.getWaiterInterval(timeout);

			long time = System.currentTimeMillis();
			CRpcClient.Waiter waiter = sendCallbackReq(req, channel);
			try {
				CRpcChecker checker = new CRpcChecker(channel);
				while (true) {
					CRpcResponse res = popReturn(req.getReqID());
					if (res == null) {
						synchronized (waiter) {
							// A notify that fires before this wait starts costs at most one
							// interval, because the next pass finds the response through
							// popReturn.
							waiter.wait(timeInterval);
						}

						checker.checkHealth();

						if (System.currentTimeMillis() - time > timeout) {
							throw new CRpcTimeoutException(proxy.getClass() + "::" + func + ToolUtilities.logString(params, false), channel.remoteAddress(), CRpcServer.getNioPort(), timeout);
						}
						continue;
					}

					// tryThrowRealCause runs first; if it returns, the error itself is thrown.
					if (res.getErr() != null) {
						CallbackExecutionException.tryThrowRealCause(res.getErr());
						ToolUtilities.throwException(res.getErr());
					}

					Object ret = res.getResult();
					// A stub returned as a result becomes a proxy bound to the same channel, so
					// the caller can call back through it.
					if ((ret instanceof CRpcCallbackStub)) {
						ret = buildCallbackProxy((CRpcCallbackStub) ret, channel);
					} else {
						ret = importRpcObject(channel, ret);
					}
					return ret;
				}
			} finally {
				clearWaiter(req.getReqID());
			}
		} catch (Throwable err) {
			return ToolUtilities.throwRuntimeException(err);
		}
	}

	/**
	 * Read by debug(), which prints the generated proxy source when this flag is set.
	 */
	static volatile boolean _debug = false;

	public static void setDebug(boolean debug) {
		_debug = debug;
	}

	public static boolean isDebug() {
		return _debug;
	}

	protected static void debug(Object o) {
		if (!isDebug()) {
			return;
		}
		CmnUtil.out("DEBUG[CALLBACK] : " + o);
	}

	/**
	 * Reflective write to the generated "__proxyChannel" field; failures are rethrown as runtime
	 * exceptions.
	 */
	public static void _proxySetRemoteChannel(CRpcCallbackIntf proxy, Channel channel) {
		try {
			CmnUtil.setFieldValue(proxy, "__proxyChannel", channel);
		} catch (Throwable exp) {
			CmnUtil.throwRuntimeException(exp);
		}
	}

	public static Channel _proxyGetRemoteChannel(CRpcCallbackIntf proxy) {
		try {
			return (Channel) CmnUtil.getFieldValue(proxy, "__proxyChannel");
		} catch (Throwable exp) {
			return (Channel) CmnUtil.throwRuntimeException(exp);
		}
	}

	/**
	 * Only proxies can be open. A missing channel counts as closed; otherwise the channel check
	 * decides.
	 */
	public static boolean isProxyOpen(CRpcCallbackIntf proxy) {
		if (!proxy.isProxy()) {
			return false;
		}
		Channel ch = _proxyGetRemoteChannel(proxy);
		return ch == null ? false : CRpcUtil.checkChannel(ch);
	}

	/**
	 * Checks the channel first, then makes a remote "isAlive" call. An invalid callback, a timeout
	 * or a disconnect anywhere in the cause chain yields false, and any other error is rethrown.
	 */
	public static boolean checkProxyHealth(CRpcCallbackIntf proxy) {
		if (!proxy.isProxy()) {
			return false;
		}

		try {
			Channel ch = _proxyGetRemoteChannel(proxy);
			if (!CRpcUtil.checkChannel(ch)) {
				return false;
			}

			return ToolUtilities.getBoolean(executeCallback(proxy, "isAlive"), false);
		} catch (Throwable err) {
			if ((ToolUtilities.isCausedBy(err, CallbackInvalidException.class))
					||
					(
							(ToolUtilities.isCausedBy(err, CRpcTimeoutException.class))
									||
									(CRpcUtil.isDisconnectedException(err))
					)) {
				return false;
			}

			CmnUtil.throwRuntimeException(err);
		}
		return false;
	}
}
