/*
 * Static helpers that get the current JVM's process id and the host name, and that check or kill
 * operating-system processes by PID through shell commands. Commands are picked by
 * isRunningOnWindows: tasklist and taskkill under %windir%\System32 on Windows, ps -e and kill -9
 * otherwise. Command output is read in the platform's file-name encoding (sun.jnu.encoding).
 * Failures are printed rather than thrown. main is a manual check that prints results for fixed
 * PIDs and for an optional PID argument.
 */
package com.telrito.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * for process util
 *
 */
public class ProcessUtils {
    /**
     * The RuntimeMXBean name has the form pid@host, e.g. "4312@build01" gives 4312. A name without
     * '@' makes substring throw, and the result is -1.
     */
    public static int getPid() {
        final String name = ManagementFactory.getRuntimeMXBean().getName();
        try {
            return Integer.parseInt(name.substring(0, name.indexOf('@')));
        } catch (Exception err) {
            return -1;
        }
    }

    /**
     * Case-insensitive match on os.name, e.g. "Windows 10" contains "win" and gives true, "Linux"
     * gives false.
     */
    public static boolean isRunningOnWindows() {
        final String sOS = System.getProperty("os.name");
        // when on Windows NT system
        if (sOS.toLowerCase().indexOf("win") < 0 && sOS.toLowerCase().indexOf("vista") < 0) {
            return false;
        }
        return true;
    }

    // windows command show a PID's process detail
    public final static String fmtTaskList_WIN = "%s" + File.separator + "System32" + File.separator
            + "tasklist.exe /FI \"PID eq %d\" /FO LIST";
    /**
     * Has no format specifier, so String.format ignores the PID and the whole process table is
     * listed.
     */
    public final static String fmtTaskList_UNIX = "ps -e";
    public final static String fmtTaskKill_WIN = "%s" + File.separator + "System32" + File.separator
            + "taskkill.exe /F /PID %d";
    public final static String fmtTaskKill_UNIX = "kill -9 %d";

    /**
     * exitValue throws IllegalThreadStateException unless the process has already ended, so
     * callers wait for it first.
     */
    protected static void showErrorMsg(Process p) throws UnsupportedEncodingException {
        // check the exit value; on failure print the error output
        if (p.exitValue() != 0) {
            // produce an Error message IO
            BufferedReader input2 = new BufferedReader(
                    new InputStreamReader(p.getErrorStream(), System.getProperty("sun.jnu.encoding")));
            String line;
            try {
                while ((line = input2.readLine()) != null) {
                    System.err.println(line);
                }
            } catch (Exception e) {
            } finally {
                if (input2 != null) {
                    try {
                        input2.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     *
     * @param pid
     * @return Check for the presence of the process
     */
    public static boolean isPidRunning(int pid) {
        BufferedReader input = null;
        try {
            if (isRunningOnWindows()) {
                // %windir% fills the first %s and the PID the %d, giving e.g.
                // C:\Windows\System32\tasklist.exe /FI "PID eq 812" /FO LIST.
                String proName = String.format(fmtTaskList_WIN, System.getenv("windir"), pid);
                // get Exec cmd process
                Process p = Runtime.getRuntime().exec(proName);
                // produce receive IO InputStream
                input = new BufferedReader(
                        new InputStreamReader(p.getInputStream(), System.getProperty("sun.jnu.encoding")));
                String line;
                // In LIST format each field is printed as its own "Name: value" line, so a
                // matching process yields a line starting with "PID". When the filter matches
                // nothing, no such line appears.
                while ((line = input.readLine()) != null) {
                    // a "PID" line in the listing means the process exists
                    if (line.startsWith("PID")) {
                        return true;
                    }
                }
                showErrorMsg(p);
                // wait done
                p.waitFor();
                return false;

            } else {
                String proName = String.format(fmtTaskList_UNIX, pid);
                Process p = Runtime.getRuntime().exec(proName);
                input = new BufferedReader(
                        new InputStreamReader(p.getInputStream(), System.getProperty("sun.jnu.encoding")));
                String line;
                String PID = String.valueOf(pid);
                while ((line = input.readLine()) != null) {
                    line = line.trim();
                    // Leading padding is trimmed first so the PID is the first column, e.g. "  812
                    // ?  00:00:01 sshd" gives cols[0] = "812".
                    String[] cols = line.split(" ");
                    // the first column of the ps listing is the PID
                    if (PID.equals(cols[0])) {
                        return true;
                    }
                }
                // wait done
                p.waitFor();
            }

        } catch (Exception err) {
            // Any failure is printed and falls through to the false result below.
            err.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }

        // Other cases according to the process considered non-existent
        return false;
    }

    // / Test
    private static boolean testTestIsPidRunning(int pid) {
        boolean v;
        System.out.println("PID:" + pid + " is running:" + (v = isPidRunning(pid)));
        return v;
    }

    private static void testTestKillPid(int pid) {

        System.out.println("kill PID:" + pid);
        killPID(pid);
    }

    /**
     * Force-kills by PID, e.g. 9512 on Unix runs "kill -9 9512". waitFor runs before showErrorMsg
     * so the exit value is available.
     */
    public static void killPID(int pid) {
        String proName;
        try {
            if (isRunningOnWindows()) {
                proName = String.format(fmtTaskKill_WIN, System.getenv("windir"), pid);
            } else {
                proName = String.format(fmtTaskKill_UNIX, pid);
            }
            System.out.println("run Process:" + proName);
            Process p = Runtime.getRuntime().exec(proName);
            p.waitFor();
            showErrorMsg(p);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public static String getHostName() {
        InetAddress ia;
        try {
            ia = InetAddress.getLocalHost();
            String host = ia.getHostName();
            // Falls back to the IP address text, and to "localhost" when the local host can't be
            // resolved.
            return host == null ? ia.getHostAddress() : host;
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /**
     * Sends signal 9 to the children of p, because pkill -P matches on parent PID. p itself is not
     * signalled, and the fixed /usr/bin/pkill path ties this to Unix-like systems. The exit code
     * is printed, not returned.
     */
    public static void pkillProcess(final Process p) {
        int pid = getPid(p);
        if (pid != -1) {
            try {
                Process cleanUpProcess = new ProcessBuilder("/usr/bin/pkill", "-9", "-P", String.valueOf(pid))
                        .start();
                int exitcode = cleanUpProcess.waitFor();
                System.out.println(String.format("pid: %d exitcode: %d", pid, exitcode));
            } catch (Exception e) {
                System.err.println("CLEANUP pid: " + pid + " ERROR:" + ToolUtilities.getFullExceptionStack(e));
            }
        } else {
            System.err.println("get process pid error");
        }
    }

    /**
     * The operating system's id of the process.
     */
    public static synchronized int getPid(final Process p) {
        // Process.pid() returns a long, which is narrowed to int here.
        return (int) p.pid();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("hostname=" + getHostName());
        testTestIsPidRunning(5236);
        testTestIsPidRunning(2900);
        if (args.length >= 1) {
            testTestIsPidRunning(Integer.valueOf(args[0]));
            testTestKillPid(Integer.valueOf(args[0]));
        }
        testTestKillPid(9512);

    }

}
