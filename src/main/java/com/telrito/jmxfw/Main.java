/*
 * Server entry point: main builds an instance and runs it, which reads the standby flag from the
 * arguments and then starts the server through methods inherited from AppStart. A failure during
 * start-up is recorded as a down status, and the process ends with the service-error code.
 */
package com.telrito.jmxfw;

import com.telrito.common.util.AppStart;
import com.telrito.jmxfw.util.rmi.LvRMIClassLoaderSpi;

public class Main extends AppStart {
    static {
        LvRMIClassLoaderSpi.initSystemProperty();
    }

    public void run(String[] args) {
        boolean boolStandBy = false;
        if (args != null) {
            for (int i = 0; i < args.length; ++i) {
                String arg = args[i].toUpperCase();

                // Either -S or -STANDBY, in any letter case, turns standby on; every other
                // argument is ignored.
                if (arg.equalsIgnoreCase("-S")
                        || arg.equalsIgnoreCase("-STANDBY")) {
                    boolStandBy = true;
                }
            }
        }

        try {
            saveStatusLogFile(s_Status_StartingUp,
                    s_iErrCode_Normal, "Begin Start");
            setStandby(boolStandBy);
            startServer();
        } catch (Exception e) {
            saveStatusLogFile(s_Status_Down,
                    s_iErrCode_ServiceError, e.getMessage());
            Runtime.getRuntime().exit(s_iErrCode_ServiceError);
        }
    }

    public static void main(String[] args) {
        new Main().run(args);
    }

    @Override
    public String getAppName() {
        return "MPP";
    }

    public Main(String confName) {
        super(confName);

    }

    public Main() {

    }
}
