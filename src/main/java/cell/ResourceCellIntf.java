package cell;

/**
 * A cell that holds a resource: every lookup makes a new instance, closed by its user.
 */
public interface ResourceCellIntf extends CellIntf {
}
