/*
 * Base of cells: a BasicCallback marked as CellIntf, adding no state or behaviour.
 */
package bap.cells;

import cell.CellIntf;

import crpc.BasicCallback;

/**
 * Base of the cell implementations.
 */
public class BasicCell extends BasicCallback implements CellIntf {
	private static final long serialVersionUID = 2316047591385702913L;

	public BasicCell() {
	}
}
