/*
 * Static helpers for the RPC layer: classify errors as disconnects or unhealthy remotes, read
 * timeout settings from MppContext, resolve addresses of channels and proxies, recognise container
 * classes, and pass proxy timeout settings through to CRpcAdapter and CRpcProxyCaller. Every
 * address or URI lookup returns null instead of throwing.
 */
package com.telrito.nio.crpc;

import com.telrito.common.nio.CNioConnectionException;
import com.telrito.common.nio.ws.CWsClient;
import com.telrito.common.util.MppContext;
import com.telrito.common.util.SrvRes;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;
import com.telrito.nio.crpc.exception.CRpcDisconnectException;
import com.telrito.nio.crpc.exception.CRpcInvalidException;

import crpc.CRpcContainer;
import crpc.CRpcContainerIntf;

import io.netty.channel.Channel;

import java.io.IOException;
import java.net.URI;

import ms.cmn.HostPort;

public class CRpcUtil {

	/**
	 * Matched as a substring of IOException messages, together with the value SrvRes returns for
	 * the same key.
	 */
	public static final String IO_ERROR_MSG = "Connection reset by peer";
	public static final String IO_ERROR_MSG_CH = SrvRes.getString(IO_ERROR_MSG);

	/**
	 * True when the cause chain holds any of the three connection exception types, or an
	 * IOException whose message contains either text; a null message is read as "" and so gives
	 * false.
	 */
	public static boolean isDisconnectedException(Throwable err) {
		if (ToolBasic.isCausedBy(err, CNioConnectionException.class) || ToolUtilities.isCausedBy(err, CRpcDisconnectException.class) || ToolUtilities.isCausedBy(err, CRpcInvalidException.class)) {
			return true;
		}

		if (ToolUtilities.isCausedBy(err, IOException.class)) {//原生异常也认为是连接异常
			IOException ioErr = ToolUtilities.getCauseExcpetion(err, IOException.class);
			String sErrMsg = ToolUtilities.getString(ioErr.getMessage(), "");
			if (sErrMsg.indexOf(IO_ERROR_MSG) >= 0 || sErrMsg.indexOf(IO_ERROR_MSG_CH) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any exception from isOpen counts as a closed channel.
	 */
	public static boolean checkChannel(Channel c) {
		try {
			return c.isOpen();
		} catch (Throwable err) {
			return false;
		}
	}

	/**
	 * Seconds, defaulting to 120; getCallbackTimeoutS reuses the same value.
	 */
	public static int getRpcTimeoutS() {
		return MppContext.getInt("com.telrito.nio.rpc.timeout", 120);
	}
	
	public static int getCallbackTimeoutS() {
		return getRpcTimeoutS();
	}
	
	public static int getConnectTimeoutS() {
		return MppContext.getInt("com.rpc.connect.timeout", 10);
	}
	
	/**
	 * Example: the default of 10 seconds gives 10000 ms.
	 */
	public static int getConnectTimeoutMs() {
		return 1000 * getConnectTimeoutS();
	}

	/**
	 * Null for a non-proxy object, a proxy without a client, or any error while reading the
	 * client.
	 */
	public static URI getRemoteUri(Object rmtInstance) {
		CRpcProxyCaller proxyCaller = CRpcAdapter.getRpcProxy(rmtInstance);
		if (proxyCaller == null) {// 不是rpc代理对象
			return null;
		}
		try {
			CWsClient cli = proxyCaller.getClient();
			if (cli == null) {
				return null;
			} else {
				return cli.getUri();
			}
		} catch (Throwable err) {
			return null;
		}
	}

	/**
	 * Null on any failure, such as a null channel.
	 */
	public static HostPort getRemoteAddress(Channel ch) {

		try {
			return new HostPort().setHost(ToolBasic.getInetAddress(ch.remoteAddress())).setPort(ToolBasic.getInetPort(ch.remoteAddress()));

		} catch (Throwable err) {
			return null;
		}
	}

	public static HostPort getLocalAddress(Channel ch) {
		try {
			return new HostPort().setHost(ToolBasic.getInetAddress(ch.localAddress())).setPort(ToolBasic.getInetPort(ch.localAddress()));

		} catch (Throwable err) {
			return null;
		}
	}

	/**
	 * True for classes inheriting CRpcContainerIntf, or annotated with CRpcContainer whose value()
	 * is true; a null class gives false.
	 */
	public static boolean isRpcContainer(Class cls) {
		if (cls != null) {
			if (ToolUtilities.isInheritFrom(cls, CRpcContainerIntf.class)) {
				return true;
			} else {
				CRpcContainer c = (CRpcContainer) cls.getAnnotation(CRpcContainer.class);
				return c != null && c.value();
			}
		}
		return false;
	}
	
	/**
	 * Widens the disconnect test to also treat an RPC timeout anywhere in the cause chain as an
	 * unhealthy remote.
	 */
	public static boolean isRemoteUnhealthyException(Throwable err) {
		return isDisconnectedException(err) || ToolBasic.isCausedBy(err, CRpcTimeoutException.class) ;
	}

	public static CRpcAdapter getRpcAdapter(Object rmtInterface) {
		return CRpcAdapter.getRpcAdapter(rmtInterface);
	}
	
	public static CRpcProxyCaller getRpcProxy(Object rmtInterface) {
		return CRpcAdapter.getRpcProxy(rmtInterface);
	}

	/**
	 * 设置rpc调用超时时间
	 * @param rmtInterface
	 * @param timeout
	 */
	public static void setRpcTimeout(Object rmtInterface, long timeout) {
		CRpcAdapter.setRpcTimeout(rmtInterface, timeout);
	}

	/**
	 * 获取rpc调用超时时间
	 * @param rmtInterface
	 */
	public static long getRpcTimeout(Object rmtInterface) {
		return CRpcAdapter.getRpcTimeout(rmtInterface);
	}
	
	/**
	 * 设置临时超时时间
	 */
	public static void setTempTimeout(long timeout) {
		CRpcProxyCaller.setTempTimeout(timeout);
	}

}
