package com.telrito.common.util;

/**
 * Checked exception whose constructors only forward to Exception.
 */
public class MPPException extends Exception {

private static final long serialVersionUID = 1550929609981156844L;

    public MPPException() {
    }

    /**
     * @param message
     */
    public MPPException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public MPPException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message
     * @param cause
     */
    public MPPException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     * @param cause
     * @param enableSuppression
     * @param writableStackTrace
     */
    public MPPException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        // enableSuppression and writableStackTrace are passed through to Throwable as given.
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
