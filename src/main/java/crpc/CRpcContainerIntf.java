package crpc;

import java.io.Serializable;

/**
 * Marker of the classes whose fields, items and entries are scanned for callbacks when they cross
 * a CRPC connection.
 */
public interface CRpcContainerIntf extends Serializable {
}
