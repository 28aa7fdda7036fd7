/*
 * Builds client-side stubs for remote services at runtime. For a given interface or class it
 * writes Java source for a proxy whose generated methods forward to the static execute, compiles
 * that source in memory, and caches the resulting class by the original class name. openService
 * creates an instance of the cached proxy and injects a fresh CRpcProxyCaller plus this adapter
 * into its two public fields. Each call then flows proxy method → execute → realExecute →
 * remoteExecute → caller.invoke, with failures routed through handleExecuteError. Static maps hold
 * a global and a per-thread RPC context that getRpcContext merges.
 */
package com.telrito.nio.crpc;

import com.telrito.common.nio.CNioConnectionException;
import com.telrito.common.nio.CNioOwnerIntf;
import com.telrito.common.nio.ws.CWsUtil;
import com.telrito.common.util.StringLock;
import com.telrito.common.util.TimeoutException;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.ClassFactory;
import com.telrito.common.util.javac.LvClassLoader;
import com.telrito.common.util.javac.LvJavac;
import com.telrito.ms.tool.CmnUtil;
import com.telrito.nio.crpc.exception.CRpcDisconnectException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;

/**
 * RPC接口Class适配器
 * 作用：根据Class通过javac编译成远程调用代码，并获取接口实例
 */
public class CRpcAdapter {

    /**
     * Name of the public field in each generated proxy that holds its CRpcProxyCaller;
     * generateClassCode declares it, and openService and getRpcProxy set and read it by this name
     * through reflection, so all three must agree.
     */
    final public static String LocalProxyFieldName = "_local_rpc_proxy";// 本地远端调用器Field名
    /**
     * Name of the proxy field holding the owning adapter, which each generated method passes back
     * to execute.
     */
    final public static String LocalAdapterFieldName = "_local_rpc_adapter";// 本地远端调用适配器Field名

    /**
     * Client of the most recent openService call; getAddr, getPort and closeRemoteClient act on
     * this one client, and a later openService replaces it.
     */
    protected CRpcClient _client;

    protected StringLock _lockProxyCache = new StringLock(10000);
    /**
     * Compiled proxy classes keyed by the original interface or class name, not by the proxy name.
     */
    protected ConcurrentHashMap<String, Class> _proxyCache = new ConcurrentHashMap<>();

    /**
     * 远程连接上下文
     */
    static ConcurrentHashMap<String, Object> _globalCtx = new ConcurrentHashMap<>();// 全局的上下文
    /**
     * Per-thread context; being inheritable, threads started after setThreadContext see the same
     * map object as their parent.
     */
    static InheritableThreadLocal<Map<String, Object>> _ctxThreadLocal = new InheritableThreadLocal<>();

    /**
     * 全局客户端编码器
     */
    protected static CRpcCodec _globalCodec = null;

    /**
     * Creates the shared codec on the first call only; later calls ignore owner and return the
     * first codec.
     */
    public static synchronized CRpcCodec initGlobalCodec(CNioOwnerIntf owner) {
        if (null == _globalCodec) {
            _globalCodec = new CRpcCodec(owner);
        }
        return _globalCodec;
    }

    public static synchronized CRpcCodec getGlobalCodec() {
        return _globalCodec;
    }

    static CRpcAdapter _instance = null;

    /**
     * Lazily creates the process-wide adapter; synchronized so concurrent first calls get one
     * instance.
     */
    public static synchronized CRpcAdapter getInstance() {
        if (_instance == null) {
            _instance = new CRpcAdapter();
        }
        return _instance;
    }

    public static CRpcAdapter get() {
        return getInstance();
    }

    public String getAddr() {
        return _client == null ? null : _client.getHost();
    }

    public int getPort() {
        return _client == null ? -1 : _client.getPort();
    }

    public CRpcClient getClient() {
        return _client;
    }

    /**
     * The finally clears _client even when removal times out, so later calls see no client; the
     * timeout is logged, not rethrown.
     */
    public void closeRemoteClient() {
        try {
            if (_client != null) {
                CRpcClientFactory.getInstance().removeClient(_client.getUri());
            }
        } catch (TimeoutException exp) {
            ToolUtilities.error("CRpcAdapter", "Failed to release old NIO client : " + _client.getHost() + ":" + _client.getPort(), exp);
        } finally {
            _client = null;
        }
    }

    /**
     * Entry point called from generated proxy code; exceptions from realExecute go to
     * ToolUtilities.throwRuntimeException, so the proxy method need not declare them.
     */
    public static Object execute(CRpcProxyCaller caller, CRpcAdapter adapter, Object instance, String func, Object... params) {
        try {
            return realExecute(caller, adapter, instance, func, params);
        } catch (Exception exp) {
            return ToolUtilities.throwRuntimeException(exp);
        }
    }

    public Object remoteExecute(CRpcProxyCaller caller, String interfaceClass, String func, Object... params) throws Exception {
        return caller.invoke(interfaceClass, func, params);
    }

    /**
     * Picks the remote interface name. A proxy generated for an interface implements exactly that
     * one, so getInterfaces()[0] is it; a proxy for a class declares no interface, so its
     * superclass is used. Any Throwable from the call goes to the adapter's error handler.
     */
    public static Object realExecute(CRpcProxyCaller caller, CRpcAdapter adapter, Object proxyInstance, String func, Object... params) throws Exception {
        Class intfCls = proxyInstance.getClass().getSuperclass();
        if (!ToolUtilities.isObjectEmpty(proxyInstance.getClass().getInterfaces())) {// 支持接口类型调用
            intfCls = proxyInstance.getClass().getInterfaces()[0];
        }
        try {
            return adapter.remoteExecute(caller, intfCls.getName(), func, params);
        } catch (Throwable err) {
            return adapter.handleExecuteError(caller, err, proxyInstance, func, params);
        }
    }

    //服务端调用错误处理
    public Object handleExecuteError(CRpcProxyCaller caller, Throwable err, Object proxyInstance, String func, Object... params) throws Exception {
        // Without a caller error handler, the original error is rethrown into the catch below and
        // wrapped; a handler's return value becomes the call result. NoServiceSupportException
        // passes through unwrapped, while anything else becomes an Exception whose message gets "
        // [FROM : host:port]" from the caller's client.
        try {
            if (caller.getErrorHandler() == null) {
                throw err;
            }
            return caller.getErrorHandler().handleError(err);
        } catch (NoServiceSupportException noService) {
            throw noService;
        } catch (Throwable err2) {
            throw new Exception(ToolBasic.getExceptionMessage(err2) + " [FROM : " + caller.getClient().getHost() + ":" + caller.getClient().getPort() + "]", err2);
        }
    }

    /**
     * For example, com.x.Foo gives Foo_CRpcProxy, which generateClassCode places in Foo's package.
     */
    public static String getProxyClassName(Class orgClazz) {
        return orgClazz.getSimpleName() + "_CRpcProxy";
    }

    /**
     * 根据接口生成代理类Code
     */
    public String generateClassCode(Class clazz) {
        // The source implements the interface or extends the class, declares the two injection
        // fields set to null, and then adds one body per method.
        String clsBody = "package " + clazz.getPackage().getName() + ";";
        clsBody += "\nimport java.util.HashMap;";
        final String TempClassName = getProxyClassName(clazz);
        if (clazz.isInterface()) {
            clsBody += "\npublic class " + TempClassName + " implements " + clazz.getName();
        } else {
            clsBody += "\npublic class " + TempClassName + " extends " + clazz.getName();
        }
        clsBody += "{";
        //本地远端调用器Field
        clsBody += "\npublic " + CRpcProxyCaller.class.getName() + " " + LocalProxyFieldName + "=null;";
        clsBody += "\npublic " + CRpcAdapter.class.getName() + " " + LocalAdapterFieldName + "=null;";
        //生成方法体的方式
        final java.util.List<Method> allMethods = CRpcCodeUtil.getMethod(clazz);//获取所有方法
        final java.util.List<String> lstMethodBody = new ArrayList<>();
        // Methods from CRpcCodeUtil.getMethod whose modifiers carry the interface or native flag
        // get no body.
        for (Method m : allMethods) {
            int modi = m.getModifiers();
            if (Modifier.isInterface(modi)) {
                continue;
            }
            if (Modifier.isNative(modi)) {
                continue;
            }

            final String mBody = generateMethodBody(m);
            // Identical bodies are emitted once, for example when the same signature arrives from
            // two super-interfaces, which would otherwise be a duplicate method in the generated
            // class.
            if (lstMethodBody.contains(mBody)) {
                continue;
            }
            lstMethodBody.add(mBody);
        }
        for (String sMth : lstMethodBody) {
            clsBody += "\n" + sMth + "\n";
        }
        clsBody += "\n}";
        return clsBody;
    }

    /**
     * Builds the head, name, parameters and throws clause, then a body that calls execute with the
     * injected caller, the adapter, this, the method name and the parameter code from
     * CRpcCodeUtil.
     */
    public String generateMethodBody(Method method) {
        StringBuilder sBody = new StringBuilder("");
        sBody.append(CRpcCodeUtil.generateMethodHead(method));
        sBody.append(method.getName() + "(");

        //方法参数声明
        sBody.append(CRpcCodeUtil.generateParamDeclare(method));
        sBody.append(")");
        //throws声明
        sBody.append(CRpcCodeUtil.generateMethodThrow(method));
        sBody.append("{");

        sBody.append("\n\t");

        // Non-void methods cast execute's Object result to the code text of
        // ToolUtilities.getCompatibleClass(returnType); void methods just call execute.
        if (!CRpcCodeUtil.isVoidReturn(method)) {
            Class clzReturn = method.getReturnType();
            final String retrunConvert = CRpcCodeUtil.getClassCodeText(ToolUtilities.getCompatibleClass(clzReturn));
            sBody.append("return (" + retrunConvert + ") ");
        }

        sBody.append(CRpcAdapter.class.getName() + ".execute(" + CRpcAdapter.LocalProxyFieldName + ", " + CRpcAdapter.LocalAdapterFieldName + ", this, \"" + method.getName() + "\"" + CRpcCodeUtil.generateParamCode(method) + ");");

        sBody.append("\n}");
        return sBody.toString();
    }

    protected Object getCachedProxy(Class clazz) throws Exception {
        return getCachedProxy(clazz.getName());
    }

    /**
     * 根据接口类名加载Class
     */
    public Class loadClass(String className) throws ClassNotFoundException {
        return ClassFactory.loadClass(className);
    }

    public void clearCachedProxy() {
        _proxyCache.clear();
    }

    /**
     * 基于接口生成代理类
     */
    public Class getCachedProxy(String className) throws Exception {
        // A per-name lock from StringLock serialises lookup and compilation for one class name, so
        // concurrent first requests compile it once while other names proceed in parallel.
        final StringLock.LockObject lock = _lockProxyCache.lockDN(className);
        try {
            Class proxyClass = _proxyCache.get(className);
            if (proxyClass == null) {
                final Class intfClass = loadClass(className);
                final String mainClass = getProxyClassName(intfClass);
                final String fullClassName = LvJavac.getFullClassName(intfClass.getPackage().getName(), mainClass);

                final String code = generateClassCode(intfClass);
                final LvJavac c = new LvJavac();
                try (LvClassLoader clsLoader = newClassloader()) {
                    c.setClassLoader(clsLoader);
                    // Compiles the single generated unit with LvJavac in memory; on errors the
                    // exception text carries the compiler report and the full generated source.
                    LvJavac.LvCompileResult rs = c.compile(new ICompilationUnit[]{new CompilationUnit(code.toCharArray(), mainClass, "UTF-8")});
                    if (rs.getOneResult().hasErrors()) {
                        throw new Exception("Failed to compile proxy code : \n" + LvJavac.printResult(rs.getOneResult()) + "\n===== CODE =====\n" + code);
                    }
                    final ClassFile[] clsFile = rs.getOneResult().getClassFiles();
                    // Only the first class file is registered, under the proxy's full name, and it
                    // is loaded through the fresh loader before going into the cache.
                    clsLoader.addClassByte(fullClassName, clsFile[0].getBytes());
                    proxyClass = clsLoader.loadClass(fullClassName);
                    _proxyCache.put(className, proxyClass);
                }

            }
            return proxyClass;
        } finally {
            lock.unlock();
        }
    }

    public LvClassLoader newClassloader() {
        return ClassFactory.newValidClassLoader();
    }

    public <T> T openService(CRpcClient client, Class<T> clazz) throws Exception {
        return (T) openService(client, clazz.getName());
    }

    public Object openService(CRpcClient client, String className) throws Exception {
        return openService(client, className, getRpcTimeout());
    }

    /**
     * 默认远程调用超时
     */
    public static long getRpcTimeout() {
        // Converts seconds to milliseconds, e.g. 30 → 30000.
        return CRpcUtil.getRpcTimeoutS() * 1000;
    }

    /**
     * 连接远程接口
     */
    public Object openService(CRpcClient client, String className, long invokeTimeout) throws Exception {
        // Uses the given client as is, without connecting. Each call makes a new caller, so
        // timeouts and error handlers belong to each proxy instance.
        final Class proxClass = getCachedProxy(className);
        if (proxClass == null)
            return null;
        _client = client;
        final CRpcProxyCaller caller = new CRpcProxyCaller();
        caller.setClient(_client);
        caller.setTimeout(invokeTimeout);
        final Object intf = ToolBasic.newObject(proxClass);
        ToolUtilities.setFieldValue(intf, CRpcAdapter.LocalProxyFieldName, caller);
        ToolUtilities.setFieldValue(intf, CRpcAdapter.LocalAdapterFieldName, this);
        return intf;
    }

    public <T> T openService(final String host, final int port, final Class<T> clazz, final long connTimeout) throws Exception {
        return openService(host, port, clazz, connTimeout, null);
    }

    /**
     * 连接远程服务接口
     *
     * @param host      服务地址
     * @param port      服务端口
     * @param clazz     服务Class
     * @param connTimeout  连接超时
     * @param connErrorHandler 异常处理器（连接和调用过程异常）
     * @throws Exception 异常
     * @return 服务接口实例
     */
    public <T> T openService(final String host, final int port, final Class<T> clazz, final long connTimeout, CRpcErrorHandler connErrorHandler) throws Exception {
        return openService(CWsUtil.buildURI(host, port), clazz, connTimeout, connErrorHandler);
    }

    public <T> T openService(URI uri, final Class<T> clazz, final long connTimeout) throws Exception {
        return openService(uri, clazz, connTimeout, (CRpcErrorHandler) null);
    }

    public <T> T openService(URI uri, final Class<T> clazz, final long connTimeout, long invokeTimeout) throws Exception {
        return openService(uri, clazz, connTimeout, invokeTimeout, null);
    }

    public <T> T openService(URI uri, final Class<T> clazz, final long connTimeout, long invokeTimeout, CRpcErrorHandler connErrorHandler) throws Exception {
        try {
            T srv = (T) this.openService(uri, clazz.getName(), connTimeout, invokeTimeout);
            // When a handler is given, the proxy's error handler becomes a wrapper that notifies
            // connErrorHandler only for errors caused by CRpcDisconnectException or
            // CNioConnectionException, then rethrows the error in every case.
            if (connErrorHandler != null)
                setErrorHandler(srv, new CRpcErrorHandler() {

                    @Override
                    public Object handleError(Throwable err) throws Exception {
                        if (ToolUtilities.isCausedBy(err, CRpcDisconnectException.class) || ToolUtilities.isCausedBy(err, CNioConnectionException.class))
                            connErrorHandler.handleError(err);
                        return ToolUtilities.throwException(err);
                    }
                });
            return srv;
        } catch (Throwable err) {
            // If compiling or connecting fails, the handler is notified of any error, which is
            // then rethrown.
            if (connErrorHandler != null)
                connErrorHandler.handleError(err);
            ToolBasic.throwException(err);
            return null;
        }
    }

    public <T> T openService(URI uri, final Class<T> clazz, final long connTimeout, CRpcErrorHandler connErrorHandler) throws Exception {
        return openService(uri, clazz, connTimeout, getRpcTimeout(), connErrorHandler);

    }

    /**
     * 连接远程服务接口
     * @param uri    服务链接信息
     * @param className 服务运行时className
     * @param connTimeout 连接超时
     * @throws Exception 异常
     * @return 服务接口实例
     */
    public Object openService(URI uri, String className, long connTimeout, long invokeTimeout) throws Exception {
        Class proxyClass = null;
        final StringLock.LockObject lock = _lockProxyCache.lockDN(className);
        try {
            proxyClass = getCachedProxy(className);
            if (proxyClass == null) {
                return null;
            }
        } finally {
            lock.unlock();
        }
        final CRpcProxyCaller caller = new CRpcProxyCaller();
        // Connects through CRpcClientFactory within connTimeout; invokeTimeout is only the
        // per-call limit set on the caller.
        _client = CRpcClientFactory.getInstance().connectClient(uri, connTimeout);
        caller.setClient(_client);
        caller.setTimeout(invokeTimeout);
        final Object intf = ToolBasic.newObject(proxyClass);
        ToolUtilities.setFieldValue(intf, CRpcAdapter.LocalProxyFieldName, caller);
        ToolUtilities.setFieldValue(intf, CRpcAdapter.LocalAdapterFieldName, this);
        return intf;
    }

    /**
     * These static helpers read the proxy's injected fields by reflection, so they apply to
     * objects built by openService.
     */
    public static CRpcAdapter getRpcAdapter(Object rmtInterface) {
        return (CRpcAdapter) ToolUtilities.getFieldValue(rmtInterface, CRpcAdapter.LocalAdapterFieldName);
    }

    public static CRpcProxyCaller getRpcProxy(Object rmtInterface) {
        return (CRpcProxyCaller) ToolUtilities.getFieldValue(rmtInterface, CRpcAdapter.LocalProxyFieldName);
    }

    public static void setRpcTimeout(Object rmtInterface, long timeout) {
        getRpcProxy(rmtInterface).setTimeout(timeout);
    }

    public static long getRpcTimeout(Object rmtInterface) {
        return getRpcProxy(rmtInterface).getTimeout();
    }

    /**
     * 临时调整远程接口的超时时间
     */
    public static void setTempTimeout(long timeout) {
        CRpcProxyCaller.setTempTimeout(timeout);
    }

    public static CRpcErrorHandler getErrorHandler(Object rmtInterface) {
        return getRpcProxy(rmtInterface).getErrorHandler();
    }

    public static void setErrorHandler(Object rmtInterface, CRpcErrorHandler errorHandler) {
        getRpcProxy(rmtInterface).setErrorHandler(errorHandler);
    }


    /**
     * 获取全局RPC上下文
     */
    public static Map<String, Object> getGlobalContext() {
        // Returns a snapshot copy; changes to it don't reach the global context.
        return new HashMap<>(_globalCtx);// 获取全局的上下文
    }

    public static Object getGlobalContext(String key) {
        return _globalCtx.get(key);
    }

    /**
     * Merges into the global context, keeping keys not present in ctx; a null ctx is ignored.
     */
    public static void setGlobalContext(Map<String, Object> ctx) {
        if (ctx != null)
            _globalCtx.putAll(ctx);
    }

    public static void setGlobalContext(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so a null here throws
        // NullPointerException.
        _globalCtx.put(key, value);
    }

    public static void setThreadContext(Map<String, Object> ctx) {
        _ctxThreadLocal.set(ctx);
    }

    /**
     * Clears only the calling thread; child threads that inherited the map keep it.
     */
    public static void clearThreadContext() {
        _ctxThreadLocal.remove();
    }

    /**
     * Combines both contexts, with thread entries overriding global ones on the same key, and
     * returns null when both are empty. If only one is non-empty, that map itself is returned,
     * which for the global case is the live shared map. Example: global {a=1,b=2} and thread {b=3}
     * give a new map {a=1,b=3}.
     */
    public static Map<String, Object> getRpcContext() {
        final Map thr = _ctxThreadLocal.get();
        final boolean thrEmpty = CmnUtil.isObjectEmpty(thr);
        boolean glEmpty = CmnUtil.isObjectEmpty(_globalCtx);
        if (thrEmpty && glEmpty)
            return null;
        if (thrEmpty && !glEmpty)
            return _globalCtx;
        if (!thrEmpty && glEmpty)
            return thr;
        final Map<String, Object> map = new HashMap<>(_globalCtx);
        map.putAll(thr);
        return map;
    }

    /**
     * The thread value wins; a missing or null thread value falls back to the global context.
     */
    public static Object getRpcContext(String key) {
        final Map thr = _ctxThreadLocal.get();
        final Object o = thr == null ? null : thr.get(key);
        if (o != null)
            return o;
        return _globalCtx.get(key);
    }

    public static void main(String[] args) throws Exception {
    }
}
