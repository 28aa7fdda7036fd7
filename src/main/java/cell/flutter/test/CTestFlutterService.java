/*
 * An empty service cell that implements ITestFlutterService and adds no behaviour of its own.
 */
package cell.flutter.test;

import bap.cells.SimpleServiceCell;

public class CTestFlutterService extends SimpleServiceCell implements ITestFlutterService  {
    public CTestFlutterService() {
    }
}
