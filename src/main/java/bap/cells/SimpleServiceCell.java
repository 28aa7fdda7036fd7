package bap.cells;

import cell.ServiceCellIntf;

/**
 * Base of the service cells: {@link Cells} keeps one instance of each.
 */
public class SimpleServiceCell extends BasicCell implements ServiceCellIntf {
	private static final long serialVersionUID = -6640416254758751245L;

	public SimpleServiceCell() {
	}
}
