package com.telrito.lightrmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrito.lightrmi.server.UnicastRemoteObject;
import com.telrito.lightrmi.test.benmarks.server.BenchmarkPlugin;
import com.telrito.lightrmi.test.benmarks.server.Callback;
import com.telrito.lightrmi.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The light RMI end to end: the benchmark service in a server JVM (bound with base.rmi.type=light),
 * called from this JVM.
 */
public class LightRmiTest {

    interface Other extends Remote {
        int simpleInt(int a) throws RemoteException;

        String simpleInt(String a) throws RemoteException;
    }

    static class CountingCallback extends RemoteObject implements Callback {
        private static final long serialVersionUID = 1L;
        final AtomicInteger count = new AtomicInteger();

        CountingCallback() throws RemoteException {
            UnicastRemoteObject.exportObject(this);
        }

        public void callback(String v) {
            count.incrementAndGet();
        }

        public void callback(String... v) {
            count.addAndGet(v.length);
        }
    }

    @Test
    public void callsCallbacksAndExceptionsAcrossJvms() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        StringBuilder cp = new StringBuilder();
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
            cp.append(cp.length() == 0 ? "" : File.pathSeparator).append(new File(e).getAbsolutePath());
        }
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
                "--add-opens", "java.base/java.util.concurrent=ALL-UNNAMED", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Dbase.rmi.type=light", "-cp", cp.toString(), LightRmiServerMain.class.getName(), "" + port)
                .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            StringBuilder log = new StringBuilder();
            while ((line = out.readLine()) != null && !line.equals("READY")) {
                log.append(line).append('\n');
            }
            assertEquals(log.toString(), "READY", line);

            BenchmarkPlugin service = (BenchmarkPlugin) Naming.lookup("rmi://127.0.0.1:" + port + "/BenchmarkPlugin");
            assertEquals(84, service.simpleInt(42));
            assertEquals(10, service.getSet().size());
            assertTrue(Arrays.asList(Naming.list("//127.0.0.1:" + port)).contains("//127.0.0.1:" + port + "/BenchmarkPlugin"));
            // the stub sent back resolves to the very object on the server
            assertTrue(service.isIntfSame(service));

            CountingCallback c = new CountingCallback();
            service.testCallback(c, 3);
            assertEquals(3 + 30 + 3, c.count.get());

            try {
                service.testCallback(null, 1);
                fail("the server's NullPointerException must come back");
            } catch (NullPointerException expected) {
            }

            server.destroy();
            server.waitFor();
            // a call on a closed connection fails instead of waiting for ever
            try {
                service.simpleInt(1);
                fail("the server is gone");
            } catch (RemoteException expected) {
            }
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void methodIdsDependOnNameAndSignatureOnly() throws Exception {
        assertEquals(Util.computeMethodHash(BenchmarkPlugin.class.getMethod("simpleInt", int.class)),
                Util.computeMethodHash(Other.class.getMethod("simpleInt", int.class)));
        assertTrue(Util.computeMethodHash(Other.class.getMethod("simpleInt", int.class))
                != Util.computeMethodHash(Other.class.getMethod("simpleInt", String.class)));
    }

    @Test(expected = MalformedURLException.class)
    public void namesNeedTheRmiUrlForm() throws Exception {
        Naming.lookup("127.0.0.1:1099/x");
    }
}
