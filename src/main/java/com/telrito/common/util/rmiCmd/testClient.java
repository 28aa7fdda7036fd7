/*
 * Looks up the remote "testImpl" service through ClientObjectFactory on the local host, port 9999.
 * It then starts 100 threads that call test with their own index in an endless loop and print each
 * reply. Exceptions are printed and the loop goes on; a failed lookup leaves intf null and ends
 * main.
 */
package com.telrito.common.util.rmiCmd;

import com.telrito.common.util.ToolUtilities;
import com.project.gui.common.ClientObjectFactory;

import java.rmi.RemoteException;

public class testClient {
	public static void main(String[] args) {
		//使用本地主机地址
		testIntf intf = null;
		try {
			ClientObjectFactory factory = ClientObjectFactory.getInstance("127.0.0.1", "9999");
			intf = (testIntf) factory.getService("testImpl");
		} catch (RemoteException exp) {
			exp.printStackTrace();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		if (intf == null) { return; }
		for (int i = 0; i < 100; ++i) {
			new Thread(new ToolUtilities.USRunnable(intf, i) {
				public void run() {
					while (true) {
						try {
							// getParam(0) and getInt(1) read the values given to the USRunnable
							// constructor in that order: the service, then the thread index.
							testIntf intf = (testIntf) getParam(0);
							System.out.println(intf.test("" + getInt(1)));
						} catch (Exception exp) {
							exp.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
}
