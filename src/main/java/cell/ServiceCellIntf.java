package cell;

/**
 * A service cell: one shared instance per implementation class.
 */
public interface ServiceCellIntf extends CellIntf {
}
