package com.telrito.jmxfw;

import com.telrito.jmxfw.msgset.ApplicationMessage;
import com.telrito.jmxfw.util.AbstractEventHandler;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Test handler named by the module.conf of MainTest: appends the type of each message it gets to
 * logs/handled.txt of the server's root.
 */
public class RecordingHandler extends AbstractEventHandler {

    public ApplicationMessage syncHandleEvent(ApplicationMessage event) throws Exception {
        handleEvent(event);
        return event;
    }

    public void handleEvent(ApplicationMessage event) throws IOException {
        try (FileWriter w = new FileWriter("logs/handled.txt", true)) {
            w.write(app.getName() + ":" + event.getMetaData().getType() + "\n");
        }
    }
}
