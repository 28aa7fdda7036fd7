package bap.cells;

import cell.CellIntf;
import cell.ServiceCellIntf;

import com.telrito.common.util.javac.ClassFactory;
import com.telrito.common.util.javac.ClassGraphUtil;
import com.telrito.ms.tool.CmnUtil;

import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds cells. A cell interface {@code pkg.IXxx} is served by the class {@code pkg.CXxx}; cells
 * live in the packages under {@code cell.}. A service cell is one shared instance per class (made
 * again when the class loader or a plugin gives another class), any other cell a new instance on
 * each lookup.
 */
public class Cells {
	public static final String CELL_PACKAGE = "cell";

	static final ConcurrentHashMap<String, Object> _services = new ConcurrentHashMap<String, Object>();
	static final Factory _factory = new Factory();

	public static boolean isCellPackage(String className) {
		return className != null && className.startsWith(CELL_PACKAGE + ".");
	}

	public static Factory getFactory() {
		return _factory;
	}

	public static boolean isValidFactory() {
		return getFactory() != null;
	}

	/** The class that serves a cell name: the name itself for a class, pkg.CXxx for pkg.IXxx. */
	public static Class getImplClass(String name) throws ClassNotFoundException {
		Class cls = ClassFactory.loadClass(name);
		if (cls.isInterface()) {
			String simple = cls.getSimpleName();
			CmnUtil.assertTrue(simple.length() > 1 && simple.charAt(0) == 'I', "Cell interface name should be like IXxx : " + name);
			String pkg = cls.getPackage() == null ? "" : cls.getPackage().getName() + ".";
			Class impl = ClassFactory.loadClass(pkg + "C" + simple.substring(1));
			CmnUtil.assertTrue(cls.isAssignableFrom(impl), impl + " does not implement cell interface " + name);
			return impl;
		}
		return cls;
	}

	public static boolean isValidCell(String name) {
		return tryGetImplClass(name) != null;
	}

	static Class tryGetImplClass(String name) {
		if (!isCellPackage(name)) {
			return null;
		}
		try {
			Class impl = getImplClass(name);
			if (!CellIntf.class.isAssignableFrom(impl) || Modifier.isAbstract(impl.getModifiers())) {
				return null;
			}
			return impl;
		} catch (Throwable err) {
			return null;
		}
	}

	public static Object get(Class cellClass) {
		return get(cellClass.getName());
	}

	public static Object get(String name, Object... params) {
		try {
			Class impl = getImplClass(name);
			CmnUtil.assertTrue(CellIntf.class.isAssignableFrom(impl), "Not a cell : " + name);
			if (!ServiceCellIntf.class.isAssignableFrom(impl)) {
				return newCell(impl, params);
			}
			synchronized (_services) {
				Object srv = _services.get(impl.getName());
				// made again when a class loader reload or a plugin gives another class
				if (srv == null || srv.getClass() != ClassFactory.loadClass(ClassFactory.getPluginClass(impl.getName()))) {
					srv = newCell(impl, params);
					_services.put(impl.getName(), srv);
				}
				return srv;
			}
		} catch (Throwable err) {
			return CmnUtil.throwRuntimeException(err);
		}
	}

	/** The cell of the name, or null when the name is not a cell. */
	public static Object tryGet(String name) {
		return isValidCell(name) ? get(name) : null;
	}

	static Object newCell(Class impl, Object... params) throws Exception {
		if (params == null || params.length == 0) {
			return ClassFactory.newInstance(impl);
		}
		return ClassFactory.newInstance(impl, params);
	}

	public static class Factory {
		/** Names of the cell classes on the class path. */
		public Set<String> getAllCells() {
			return new TreeSet<String>(ClassGraphUtil.searchSubClass(CellIntf.class, CELL_PACKAGE, Cells.class.getClassLoader()).keySet());
		}
	}
}
