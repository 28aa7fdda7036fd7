package cell;

import crpc.CRpcCallbackIntf;

/**
 * A cell: a unit found by its interface ({@code pkg.IXxx} is served by {@code pkg.CXxx}, see
 * bap.cells.Cells) that CRPC passes as a callback.
 */
public interface CellIntf extends CRpcCallbackIntf {
}
