/*
 * Starts a test RMI server and publishes a testImpl under the name "testImpl". It first checks
 * whether a registry on port 9999 answers Naming.list; on RemoteException it creates one through
 * RmiFactory, and then installs MppFwkRmiSocketFactory for dynamic ports. Any failure in either
 * step prints the stack trace and exits with status 0.
 */
package com.telrito.common.util.rmiCmd;

import com.telrito.common.intf.ServiceObjectFactoryImpl;
import com.telrito.common.intf.constdef.ServiceName;
import com.telrito.common.util.MppFwkRmiSocketFactory;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;

public class testServer {

	public static void main(String[] args) {
		try {
			// 检查本地RMI注册表是否已启动
			boolean rmiRegisterStarted = true;
			try {
				// Failures other than RemoteException here, such as a malformed URL, go to the
				// outer catch and end the process.
				Naming.list("//127.0.0.1:" + "9999" + "/");
				rmiRegisterStarted = true;
			} catch (RemoteException ignore) {
				rmiRegisterStarted = false;
			}
			if (!rmiRegisterStarted) {
				System.out.println("starting rmi Service");
				// 创建RMI服务监听
				RmiFactory.getInstance().createRegistry(9999);
				System.out.println("started rmi Service");
			} else {
				System.out.println("rmi Service has been started");
			}
			System.out.println("Server rmi dynamic port is restricted on 8888");
			// RMISocketFactory.setSocketFactory can be set only once per JVM, so a second call in
			// the same process fails.
			RMISocketFactory.setSocketFactory(new MppFwkRmiSocketFactory(8888, 320));
		} catch (Exception exp) {
			exp.printStackTrace();
			System.exit(0);
		}
		try {
			ServiceObjectFactoryImpl factory = new ServiceObjectFactoryImpl(9999, ServiceName.SYSMAN_RMI_SERVICE);
			// 放入RMI对象
			factory.putService("testImpl", new testImpl());
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
}
