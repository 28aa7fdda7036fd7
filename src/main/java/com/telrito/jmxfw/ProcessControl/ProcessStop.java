/*
 * Command-line tool that stops a running server: it loads conf/base.conf under the root directory,
 * looks up the process-control service on the local RMI port and calls exit, printing the version
 * it returns.
 */
package com.telrito.jmxfw.ProcessControl;

import com.telrito.common.util.MppContext;
import com.telrito.jmxfw.util.rmi.RmiFactory;

import java.io.File;

public class ProcessStop {
    public static void main(String[] args){
        // Declared outside the try so the failure message can show the name; it stays empty if
        // loading the configuration fails first.
        String ServiceIRP = "";
        try {
            MppContext.init(MppContext.getRootDir() +
                "conf" + File.separator + "base.conf");
            ServiceIRP = "//localhost:" + MppContext.getRmiPort() + "/"  + ProcessControlIntf.SERVICE_PROCESS_CONTROL;
            ProcessControlIntf ctrl = ( ProcessControlIntf ) RmiFactory.getInstance().lookup( ServiceIRP );

            String sProcName = ctrl.exit();

            System.out.println("Send signal to stop processor OK !!!\n" +
                "Target System Info : " + sProcName + "\n Connect Info : //localhost:" + MppContext.getRmiPort());
        } catch (Throwable exp) {
           System.err.println("Failed to stop processor from : " + ServiceIRP);
           exp.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the tool always ends with status 0.
            System.exit(0);
        }
    }
}
