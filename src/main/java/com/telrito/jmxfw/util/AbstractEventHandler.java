package com.telrito.jmxfw.util;

/**
 * Base of the event handlers: keeps the application the handler is registered with.
 */
public abstract class AbstractEventHandler implements EventHandler {

    protected Application app;

    public void setApplication(Application app) {
        this.app = app;
    }

    public Application getApplication() {
        return app;
    }
}
