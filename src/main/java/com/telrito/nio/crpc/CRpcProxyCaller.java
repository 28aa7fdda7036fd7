/*
 * Sends an RPC request over a CRpcClient and blocks the calling thread until the matching response
 * arrives, the health check fails or the timeout passes. The timeout is a per-thread one-shot
 * override if one is set, otherwise the instance default, and pings use their own configured
 * timeout. Successful results pass through CallbackUtil.importRpcObject, and remote errors are
 * rethrown to the caller.
 */
package com.telrito.nio.crpc;

import com.telrito.common.nio.CNioConnectionException;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * all method-call in this class are for RPC calling , NOT for declaring method !!!
 */
public class CRpcProxyCaller {

  /**
   * Function names, compared in lowercase, that ignore the thread's temporary timeout and leave it
   * in place.
   */
  public static final Set<String> IgnoreTmpTimeout = new HashSet<>();
  static {
    IgnoreTmpTimeout.add("ping");
  }

  /**
   * Milliseconds: the configured callback timeout in seconds times 1000.
   */
  public long                _timeout = CRpcUtil.getCallbackTimeoutS() * 1000;
  protected volatile CRpcClient       _localClient;
  public CRpcErrorHandler    _errorHandler;

  public CRpcClient getClient() {
    return _localClient;
  }

  public void setClient(CRpcClient client) {
    _localClient = client;
  }

  public void setTimeout(long timeout) {
    this._timeout = timeout;
  }

  public long getTimeout() {
    return _timeout;
  }

  protected long prepareTimeout() {
    // Consumes the thread's override; zero or negative values fall back to _timeout, so
    // setTempTimeout(0) gives the default.
    long tmpTimeout = getAndResetTempTimeout();
    if (tmpTimeout > 0)
      return tmpTimeout;
    return _timeout;
  }

  public CRpcErrorHandler getErrorHandler() {
    return _errorHandler;
  }

  public void setErrorHandler(CRpcErrorHandler errorHandler) {
    this._errorHandler = errorHandler;
  }

  //支持临时调整超时 , 这是一个一次性的操作实现
  static ThreadLocal<Long> _tmpTimeout = new ThreadLocal<>();

  public static void setTempTimeout(long timeout) {
    _tmpTimeout.set(timeout);
  }

  public static void resetTempTimeout() {
    _tmpTimeout.set(null);
  }

  /**
   * Removes the thread-local entry once it is read, so an override applies to one call only; -1
   * means none was set.
   */
  public static long getAndResetTempTimeout() {
    Long l = _tmpTimeout.get();
    if (l != null) {
      _tmpTimeout.remove();
      return l;
    }
    return -1;
  }

  public Object invoke(String className, String funcName, Object... params) throws Exception {
    CRpcRequest req = new CRpcRequest(className, funcName, params);
    return invoke(req);
  }

  public Object invoke(CRpcRequest req) throws Exception {
    CRpcClient client = getClient();
    return realInvoke(client, req);
  }

  public Object realInvoke(CRpcClient client, CRpcRequest req) throws Exception {
    req.setContext(CRpcAdapter.getRpcContext());

    long timeout;
    // A ping skips prepareTimeout, so a pending temporary timeout stays for the thread's next
    // call.
    if (IgnoreTmpTimeout.contains(req.getFunction().toLowerCase())) {
      timeout = getTimeout();
    } else {
      timeout = prepareTimeout();
    }
    // Pings, whether by class or as a no-argument ping function, use crpc.ping.timeout seconds
    // (default 5, which is 5000 ms) and are sent without context or params.
    if (req instanceof CRpcPing || ("ping".equals(req.getFunction()) && CmnUtil.isObjectEmpty(req.getParams()))) {
      timeout = MppContext.getInt("crpc.ping.timeout", 5) * 1000;
      req.setContext(null);
      req.setParams(null);
    }

    long timeInterval = CRpcChecker.getWaiterInterval(timeout);
    return blockSendRequest(client, req, timeInterval, timeout);
  }

  public static Object blockSendRequest(CRpcClient client, CRpcRequest req, long timeInterval, long timeout) throws CNioConnectionException, Exception {
    long time = System.currentTimeMillis();
    CRpcClient.Waiter waiter = client.sendRequest(req);
    try {
      CRpcChecker checker = new CRpcChecker(client.getChannel());
      while (true) {
        // Between polls it waits up to timeInterval, checks channel health, and throws
        // CRpcTimeoutException once more than timeout ms have passed since sending.
        CRpcResponse res = client.popReturn(req.getReqID());
        if (res == null) {
          // Object.wait needs the waiter's monitor; the wait ends early if the waiter is notified.
          synchronized (waiter) {
            waiter.wait(timeInterval);
          }
          checker.checkHealth();
          if ((System.currentTimeMillis() - time) > timeout)
            throw new CRpcTimeoutException(req.getClassName() + "::" + req.getFunction() + ToolUtilities.logString(req.getParams(), 16, false), client.getHost(), client.getPort(), client.getLocalPort(), timeout);
          continue;
        }

        if (res.getErr() == null) {
          Object ret = res.getResult();
          return CallbackUtil.importRpcObject(client.getChannel(), ret);
        } else {
          ToolUtilities.throwException(res.getErr());
        }
      }
    } finally {
      // Runs on every exit, including timeouts and errors.
      client.clearWaiter(req.getReqID());
    }
  }

}
