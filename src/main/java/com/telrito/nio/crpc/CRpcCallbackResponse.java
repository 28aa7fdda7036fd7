/*
 * A CRpcResponse subtype for callback responses; it adds no state.
 */
package com.telrito.nio.crpc;

public class CRpcCallbackResponse extends CRpcResponse {
    private static final long serialVersionUID = 3365497898153568705L;
}
