package com.telrito.common.util.EventNotify;

/**
 * 服务器注册
 */
public interface EvtNotifySrvConnecter {

	/**
	 * 向服务器注册本机监听器(多种方式)
	 * @return 事件轮询器<br>
	 * @throws Exception <br>
	 */
	public EvtPollerIntf registToServer() throws Exception;
}
