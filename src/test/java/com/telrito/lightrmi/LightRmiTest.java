/*
 * Starts a child JVM on this JVM's class path (either LightRmiServerMain or the test.normal demo
 * mains), waits for the server to signal that it is ready, and then calls it from here through
 * Naming. The first test checks return values, callbacks into an exported object in this JVM, an
 * exception sent back from the server, and a failed call once the server is gone. Every server
 * process is destroyed in a finally block. The last two tests need no child and check method
 * hashes and URL parsing.
 */
package com.telrito.lightrmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrito.lightrmi.server.UnicastRemoteObject;
import com.telrito.lightrmi.test.benmarks.server.BenchmarkPlugin;
import com.telrito.lightrmi.test.benmarks.server.Callback;
import com.telrito.lightrmi.test.normal.ClientTest;
import com.telrito.lightrmi.test.normal.ServerTest;
import com.telrito.lightrmi.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The light RMI end to end: the benchmark service in a server JVM (bound with base.rmi.type=light),
 * called from this JVM.
 */
public class LightRmiTest {

    /**
     * Only simpleInt(int) has the same name and parameters as BenchmarkPlugin's, which lets the
     * hash test compare methods across interfaces.
     */
    interface Other extends Remote {
        int simpleInt(int a) throws RemoteException;

        String simpleInt(String a) throws RemoteException;
    }

    /**
     * Exported in its constructor so the server can call it back in this JVM; count grows by one
     * per single string and by the array length for varargs.
     */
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A child JVM on this test's class path; args follow the class path. */
    static ProcessBuilder java(String... args) {
        StringBuilder cp = new StringBuilder();
        // Entries are made absolute so the child finds them whatever its working directory.
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
            cp.append(cp.length() == 0 ? "" : File.pathSeparator).append(new File(e).getAbsolutePath());
        }
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens", "java.base/java.util=ALL-UNNAMED",
                "--add-opens", "java.base/java.util.concurrent=ALL-UNNAMED", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-cp", cp.toString()));
        cmd.addAll(Arrays.asList(args));
        // Error output is merged into stdout, so the READY loop also collects a failing child's
        // errors into log.
        return new ProcessBuilder(cmd).redirectErrorStream(true);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void callsCallbacksAndExceptionsAcrossJvms() throws Exception {
        int port;
        // Port 0 gets a free port, which is freed again before the server binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process server = java("-Dbase.rmi.type=light", LightRmiServerMain.class.getName(), "" + port).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            StringBuilder log = new StringBuilder();
            while ((line = out.readLine()) != null && !line.equals("READY")) {
                log.append(line).append('\n');
            }
            // If the stream ends before READY, line is null and the message shows what the child
            // printed.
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
                // The server was destroyed and waited for above, so this call must fail.
                service.simpleInt(1);
                fail("the server is gone");
            } catch (RemoteException expected) {
            }
        } finally {
            // The process may already be gone here; destroy on an ended process has no effect.
            server.destroy();
            server.waitFor();
        }
    }

    /** The demo pair of test.normal run by its own mains (ServerTest binds on its fixed port 55662). */
    @Test
    public void normalDemoServesInTheServerAndCallsBackTheClient() throws Exception {
        File srvOut = tmp.newFile(), cliOut = tmp.newFile();
        Process server = java(ServerTest.class.getName()).redirectOutput(srvOut).start();
        try {
            // Polls every 100 ms, up to 300 times, until the server writes a full line or exits.
            for (int i = 0; i < 300 && !read(srvOut).contains("\n") && server.isAlive(); i++) {
                Thread.sleep(100);
            }
            assertEquals("[//127.0.0.1:55662/Service]", read(srvOut).trim());

            Process client = java(ClientTest.class.getName()).redirectOutput(cliOut).start();
            if (!client.waitFor(60, TimeUnit.SECONDS)) {
                // A client still running after 60 seconds is killed; exitValue below then reports
                // its forced exit.
                client.destroyForcibly().waitFor();
            }
            String cli = read(cliOut), srv = read(srvOut);
            assertTrue(cli, cli.endsWith("D\n") && client.exitValue() == 0);
            // addCallback runs in the server, which knows the caller; the callback runs in the client
            assertTrue(srv, srv.contains("\n127.0.0.1\n") && !srv.contains("input="));
            // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the
            // exact number of "input=" occurrences.
            assertEquals(cli, 10, cli.split("input=", -1).length - 1);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void methodIdsDependOnNameAndSignatureOnly() throws Exception {
        assertEquals(Util.computeMethodHash(BenchmarkPlugin.class.getMethod("simpleInt", int.class)),
                Util.computeMethodHash(Other.class.getMethod("simpleInt", int.class)));
        // The same name with a String parameter must give a different hash.
        assertTrue(Util.computeMethodHash(Other.class.getMethod("simpleInt", int.class))
                != Util.computeMethodHash(Other.class.getMethod("simpleInt", String.class)));
    }

    @Test(expected = MalformedURLException.class)
    public void namesNeedTheRmiUrlForm() throws Exception {
        // Without the rmi: or // form, the name is refused before any lookup.
        Naming.lookup("127.0.0.1:1099/x");
    }
}
