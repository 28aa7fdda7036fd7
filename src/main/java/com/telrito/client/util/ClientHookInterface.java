package com.telrito.client.util;

/**
 * 客户端钩子接口,在客户端提供给业务的API，client运行期间，某些事件产生后的处理需要外部业务定制。 定义了客户端定制切入点
 */
public interface ClientHookInterface {
	/**
	 * 退出客户端时的钩子
	 */
	public void exit();

}
