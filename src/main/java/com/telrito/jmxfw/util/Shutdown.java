package com.telrito.jmxfw.util;

import com.telrito.common.util.MppContext;
import com.telrito.jmxfw.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 
 * This is a cutom shutdown hook, it is registered to Runtime and run when the JVM is shutting down
 *
 */
public class Shutdown implements Runnable {

    private ServiceControl sc;

    public Shutdown(ServiceControl sc) {
        this.sc = sc;

    }

    /**
     * Runs on the JVM shutdown hook thread.
     */
    public void run() {
        // Skips when a shutdown is already in progress, so stop and destroy run only once.
        if (!sc.callFromExit) {
            sc.log1.info("System shutting down");

            sc.callFromExit = true; // marks the shutdown as running, so stopping
            // the services does not call exit again

            sc.stop();
            sc.destroy();
            // The shutdown time is written only after both stop and destroy have returned.
            writeShutdownProperties();
            sc.log1.info("System shutted down");
            Main.saveStatusLogFile(Main.s_Status_Down,Main.s_iErrCode_Normal,"System shutted down");
        }
    }

    private void writeShutdownProperties() {
        try {
            // Write this to the shutdown.properties
            Properties props = new Properties();
            // The format comes from the context, with "yyyy-MM-dd HH:mm:ss" as the default.
            props.setProperty("mppfw.shutdown.time",
                    new SimpleDateFormat(MppContext.getString(
                            "mppfw.shutdown.time.format",
                            "yyyy-MM-dd HH:mm:ss"))
                            .format(new Date()));
            // "conf" is appended to the root dir with no separator, so the root dir has to end
            // with one. Any previous file is overwritten.
            OutputStream out = new FileOutputStream(MppContext.getRootDir() +
                    "conf" + File.separator + "shutdown.properties");
            try {
                props.store(out, "MPPFW shutdown properties");
            } finally {
                out.close();
            }

        }catch (Exception e) {
            sc.log1.error("Write shutdown time stamp error ");
            sc.log1.error(Application.AppCategory.getExpStack(e));
        }
    }

}
