package com.telrito.lightrmi;

import com.telrito.jmxfw.util.rmi.RmiFactory;
import com.telrito.lightrmi.test.benmarks.server.impl.BenchmarkPluginImpl;

/**
 * Server JVM of LightRmiTest (run with -Dbase.rmi.type=light): the benchmark service bound through
 * RmiFactory on the port given; it stops when its input closes.
 */
public class LightRmiServerMain {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        RmiFactory.getInstance().createRegistry(port);
        RmiFactory.getInstance().rebind("//127.0.0.1:" + port + "/BenchmarkPlugin", new BenchmarkPluginImpl());
        System.out.println("READY");
        System.out.flush();
        while (System.in.read() >= 0) {
        }
        System.exit(0);
    }
}
