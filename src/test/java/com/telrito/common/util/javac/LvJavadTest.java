/*
 * Compiles a small endless-loop program with LvJavac and runs it in a child JVM with a JDWP socket
 * agent. It then attaches through JDI, sets a breakpoint inside the loop of main, and checks that
 * LvJavad evaluates expressions in the suspended frame in two ways: directly on the frame, and
 * through a debug key plus frame id. The steps must run in order: compile and save the class
 * files, start the process, read the agent's port from its first output line, attach, wait for the
 * class to load, then break and evaluate. The finally block disposes the JDI connection, kills the
 * child and deletes the temp folder even when an assertion fails.
 */
package com.telrito.common.util.javac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.EventRequest;
import com.telrito.common.util.ToolUtilities;

/** Attach to a JVM started with jdwp, stop at a breakpoint and evaluate in its frame. */
public class LvJavadTest {

    static final String CODE = "package t6;\n"
            + "public class Loop {\n"
            + "  public static void main(String[] a) throws Exception {\n"
            + "    int x = 41;\n"
            + "    while (true) {\n"
            + "      x = step(x);\n"
            + "      Thread.sleep(20);\n"
            + "    }\n"
            + "  }\n"
            + "  static int step(int v) { return v; }\n"
            + "}\n";

    @Test
    public void evaluatesInBreakpointFrame() throws Exception {
        File dir = Files.createTempDirectory("jdwp").toFile();
        Process p = null;
        VirtualMachine vm = null;
        try {
            LvJavac c = new LvJavac();
            // The unit name t6/Loop.java matches the package, so saveClassFile writes
            // t6/Loop.class under dir, where the -cp below finds it.
            assertFalse(c.compile(new LvCompileUnit(CODE.toCharArray(), "t6/Loop.java", "UTF-8")).hasError());
            c._result.saveClassFile(dir.getAbsolutePath());

            // address=localhost:0 lets the agent pick a free port, and suspend=n lets the loop
            // start at once; merging stderr into the read stream means the agent's listening line
            // is read whichever stream carries it.
            p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=localhost:0", "-cp", dir.getAbsolutePath(), "t6.Loop")
                    .redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            // The port is whatever follows the last colon of that line, for example 54321 from a
            // line ending in address: 54321.
            String port = line.substring(line.lastIndexOf(':') + 1).trim();

            AttachingConnector attach = null;
            // The last dt_socket attaching connector found wins; if there is none, attach stays
            // null and the next line throws.
            for (AttachingConnector ac : Bootstrap.virtualMachineManager().attachingConnectors())
                if ("dt_socket".equals(ac.transport().name()))
                    attach = ac;
            Map<String, Connector.Argument> args = attach.defaultArguments();
            args.get("hostname").setValue("localhost");
            args.get("port").setValue(port);
            vm = attach.attach(args);

            ReferenceType type = null;
            // The class may not be loaded yet when the attach returns, so the loop polls up to 100
            // times at 50 ms, about 5 seconds.
            for (int i = 0; i < 100 && type == null; i++) {
                if (!vm.classesByName("t6.Loop").isEmpty())
                    type = vm.classesByName("t6.Loop").get(0);
                else
                    Thread.sleep(50);
            }
            Location loc = LvJavad.findLocation(type, 6);
            assertNotNull(loc);
            BreakpointRequest req = vm.eventRequestManager().createBreakpointRequest(loc);
            // Only the thread that hits the breakpoint is suspended, which is enough to read its
            // frame while other threads run.
            req.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
            req.enable();

            BreakpointEvent hit = null;
            // Event sets without a breakpoint are resumed and skipped; remove returns null after
            // 10 seconds with nothing, which fails the assertion.
            while (hit == null) {
                EventSet set = vm.eventQueue().remove(10000);
                assertNotNull("no breakpoint hit", set);
                for (Event e : set)
                    if (e instanceof BreakpointEvent)
                        hit = (BreakpointEvent) e;
                if (hit == null)
                    set.resume();
            }
            ThreadReference thread = LvJavad.getThread(hit);
            StackFrame frame = thread.frame(0);
            // Because x is still 41, x + 1 gives 42.
            assertEquals("42", String.valueOf(LvJavad.evaluateExpression(frame, "x + 1")));
            String key = LvJavad.getDebugKey("dbg", thread);
            // The same frame reached through the key and the frame id gives x * 2 = 82.
            assertEquals("82", String.valueOf(LvJavad.evaluateExpression(vm, key, LvJavad.getFrameID(frame), "x * 2")));
        } finally {
            // The debugger connection is disposed before the child is destroyed, and the wait
            // gives the child up to 5 seconds to exit before the folder is deleted.
            if (vm != null)
                vm.dispose();
            if (p != null) {
                p.destroyForcibly();
                p.waitFor(5, TimeUnit.SECONDS);
            }
            ToolUtilities.deleteFileFolder(dir);
        }
    }
}
