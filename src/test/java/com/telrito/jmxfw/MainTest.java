/*
 * Runs the JMX application server in child JVMs from a temporary root folder. setUp builds the
 * conf folder from the project's shipped files, moves the two ports to free ones and adds a
 * Recorder module whose handler writes to logs/handled.txt. The tests start Main, poll files under
 * logs until expected text appears, and drive it over the HTTP admin port or through the State and
 * ProcessStop programs started the same way. tearDown kills any server still running. One test
 * instead runs an STApplication inside the test JVM.
 */
package com.telrito.jmxfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrito.common.util.appState.State;
import com.telrito.jmxfw.ProcessControl.ProcessStop;
import com.telrito.jmxfw.msgset.MSG_FWSystemGo;
import com.telrito.jmxfw.util.STApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the JMX application server (jmxfw Main) in a child JVM from a root folder holding the
 * shipped conf files on free ports, as its README commands do.
 */
public class MainTest {

    /**
     * These options let code in the child JVMs reflect into the listed java.base packages, which
     * modern JDKs otherwise refuse.
     */
    static final String[] JOPTS = { "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens",
            "java.base/java.util=ALL-UNNAMED", "--add-opens", "java.base/java.util.concurrent=ALL-UNNAMED",
            "--add-opens", "java.base/java.io=ALL-UNNAMED" };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Path root;
    Process server;

    /**
     * Port 0 lets the OS pick a free port; the socket is closed before returning, so only the
     * number is kept.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The test's class path made absolute: the child JVMs run from the root folder. */
    static String classPath() {
        StringBuilder sb = new StringBuilder();
        for (String e : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // The separator is added only between entries, and each entry is resolved against the
            // test's own working directory.
            sb.append(sb.length() == 0 ? "" : File.pathSeparator).append(new File(e).getAbsolutePath());
        }
        return sb.toString();
    }

    static Process java(Path dir, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.addAll(Arrays.asList(JOPTS));
        cmd.add("-cp");
        cmd.add(classPath());
        cmd.add(main.getName());
        cmd.addAll(Arrays.asList(args));
        // Output and errors of each child go to logs/out-<simple class name>.txt, so the logs
        // folder must exist first, which setUp ensures.
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("logs/out-" + main.getSimpleName() + ".txt").toFile()).start();
    }

    @Before
    public void setUp() throws Exception {
        root = tmp.getRoot().toPath();
        Files.createDirectories(root.resolve("conf"));
        Files.createDirectories(root.resolve("lib"));
        Files.createDirectories(root.resolve("logs"));
        // Reads conf/base.conf relative to the project folder and swaps both ports for free ones;
        // ISO-8859-1 maps bytes to chars one to one, so the rewrite changes nothing else in the
        // file.
        String base = new String(Files.readAllBytes(Paths.get("conf/base.conf")), StandardCharsets.ISO_8859_1)
                .replaceAll("base.rmi.port=\\d+", "base.rmi.port=" + freePort())
                .replaceAll("base.adminport=\\d+", "base.adminport=" + freePort());
        Files.write(root.resolve("conf/base.conf"), base.getBytes(StandardCharsets.ISO_8859_1));
        Files.copy(Paths.get("conf/version.conf"), root.resolve("conf/version.conf"));
        // the shipped modules plus one whose handler records what reaches it
        String modules = new String(Files.readAllBytes(Paths.get("conf/module.conf")), StandardCharsets.ISO_8859_1)
                .replace("</modules>", "  <module name=\"Recorder\" class=\"com.telrito.jmxfw.util.STApplication\">\n"
                        + "    <eventdemux><demux class=\"com.telrito.jmxfw.util.EventDemux\"><message name=\"MSG_FWAdmin\"/>\n"
                        + "      <handler class=\"" + RecordingHandler.class.getName() + "\"><message name=\"MSG_FWSystemGo\"/></handler>\n"
                        + "    </demux></eventdemux>\n"
                        + "    <subscription name=\"ServiceControl\"><filter><message name=\"MSG_FWAdmin\"/></filter></subscription>\n"
                        + "  </module>\n</modules>");
        Files.write(root.resolve("conf/module.conf"), modules.getBytes(StandardCharsets.ISO_8859_1));
    }

    @After
    public void tearDown() throws Exception {
        if (server != null && server.isAlive()) {
            // Kills a server that a test left running and waits up to 10 s for it to end.
            server.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }

    String read(String file) throws Exception {
        Path p = root.resolve(file);
        // A file not yet written reads as empty, so polling can start before the server creates
        // it.
        return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1) : "";
    }

    boolean waitFor(String file, String text) throws Exception {
        // Checks every 100 ms, up to 300 times (about 30 s), and stops early if the server has
        // exited; the final read catches text written just before the exit.
        for (int i = 0; i < 300 && server.isAlive(); i++) {
            if (read(file).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return read(file).contains(text);
    }

    /**
     * Reads the free ports written by setUp back from the copied base.conf.
     */
    int prop(String key) throws Exception {
        java.util.Properties p = new java.util.Properties();
        p.load(new java.io.StringReader(read("conf/base.conf")));
        return Integer.parseInt(p.getProperty(key));
    }

    @Test
    public void standbyServerHotStartsDispatchesAndStops() throws Exception {
        // "-s" starts the server in standby; the assertion message is the server's output, shown
        // if the status line never appears.
        server = java(root, Main.class, "-s");
        assertTrue(read("logs/out-Main.txt"), waitFor("logs/status.log", "<Up;Normal> standby"));

        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + prop("base.adminport") + "/").openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();

        // standby holds MSG_FWSystemGo back until State hotStart reaches the RemoteMonitor
        assertEquals("", read("logs/handled.txt"));
        // State runs in its own JVM in the root folder and must exit with 0 before the handler is
        // expected to record the message.
        assertEquals(0, java(root, State.class, "hotStart").waitFor());
        assertTrue(read("logs/out-Main.txt"), waitFor("logs/handled.txt", "Recorder:MSG_FWSystemGo"));

        assertEquals(0, java(root, ProcessStop.class).waitFor());
        // ProcessStop must end the server within 20 s, and the server must exit with 0.
        assertTrue(server.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
    }

    /** A message published after the start reaches an STApplication whose first pass ran while STARTING. */
    @Test
    public void stApplicationDispatchesMessagesPublishedAfterItsStart() throws Exception {
        STApplication app = new STApplication("Probe") {
            protected void startService() throws Exception {
                super.startService();
                Thread.sleep(200); // the dispatch thread runs its first pass before start() sets STARTED
            }
        };
        // This test runs in the test JVM itself; init comes before start and publish comes after
        // start.
        app.init();
        app.start();
        app.publish(new MSG_FWSystemGo());
        // Polls up to 50 times at 100 ms (about 5 s) until the queue is empty; drained is read
        // before destroy so that destroy cannot empty the queue itself.
        for (int i = 0; i < 50 && app.getMessageQueue().getSize() > 0; i++) {
            Thread.sleep(100);
        }
        boolean drained = app.getMessageQueue().getSize() == 0;
        app.destroy();
        assertTrue(drained);
    }

    /** Sends the server's log to its output, for the tests that read it. */
    void logToOutput() throws Exception {
        // Replaces the root's log4j.conf with a console appender whose "%c %p %m%n" layout writes
        // "<logger> <level> <message>" lines to out-Main.txt; it must run before the server
        // starts.
        Files.write(root.resolve("conf/log4j.conf"), Arrays.asList("log4j.rootLogger=INFO, A",
                "log4j.appender.A=org.apache.log4j.ConsoleAppender",
                "log4j.appender.A.layout=org.apache.log4j.PatternLayout",
                "log4j.appender.A.layout.ConversionPattern=%c %p %m%n"));
    }

    @Test
    public void processStopStopsEachHotStartedModule() throws Exception {
        logToOutput();
        server = java(root, Main.class, "-s");
        assertTrue(read("logs/out-Main.txt"), waitFor("logs/status.log", "<Up;Normal> standby"));
        assertEquals(0, java(root, State.class, "hotStart").waitFor());

        assertEquals(0, java(root, ProcessStop.class).waitFor());
        assertTrue(server.waitFor(20, TimeUnit.SECONDS));
        String out = read("logs/out-Main.txt");
        // The leading \n makes the logger name exactly Application at the start of a line.
        assertTrue(out, out.contains("Stopped 3 services") && out.contains("Recorder INFO Stopped Recorder")
                && out.contains("\nApplication INFO Stopped Application"));
    }

    @Test
    public void jmxStopOperationStopsModule() throws Exception {
        logToOutput();
        // Without -s the server starts fully, and "Started in" marks when the admin port can be
        // used.
        server = java(root, Main.class);
        assertTrue(read("logs/out-Main.txt"), waitFor("logs/status.log", "Started in"));

        // The URL invokes the stop action of the MBean named MppFwk:process=STApplication, with
        // %3A and %3D standing for ':' and '='.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + prop("base.adminport")
                + "/InvokeAction//MppFwk%3Aprocess%3DSTApplication/action=stop?action=stop").openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        assertTrue(read("logs/out-Main.txt"), waitFor("logs/out-Main.txt", "STApplication INFO Stopped STApplication"));
        // Stopping the module also removes its subscription to the ServiceControl notification
        // service.
        assertTrue(read("logs/out-Main.txt").contains("STApplication INFO unSubscribe notification service in MppFwk:process=ServiceControl"));
    }

    @Test
    public void stateStopEndsWithoutError() throws Exception {
        server = java(root, Main.class);
        assertTrue(read("logs/out-Main.txt"), waitFor("logs/status.log", "Started in"));

        Process stop = java(root, State.class, "stop");
        // State stop may take up to 30 s; its exit code is checked with its own output as the
        // failure message, then the server must end and report <Down;Normal>.
        assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
        assertEquals(read("logs/out-State.txt"), 0, stop.exitValue());
        assertTrue(server.waitFor(20, TimeUnit.SECONDS));
        assertTrue(read("logs/status.log").contains("<Down;Normal>"));
    }

    @Test
    public void missingModuleConfEndsWithCode4() throws Exception {
        // Without module.conf the server must exit by itself within 30 s with code 4 and name the
        // file in a <Down;ServiceError> status line.
        Files.delete(root.resolve("conf/module.conf"));
        server = java(root, Main.class);
        assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        assertEquals(4, server.exitValue());
        String status = read("logs/status.log");
        assertTrue(status, status.contains("<Down;ServiceError>") && status.contains("module.conf"));
    }
}
