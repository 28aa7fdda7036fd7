/*
 * Compiles a generated cell cache class once, then loads it into fresh LvClassLoader instances
 * that replace the class factory's basic loader. This checks that CellCache.prepare keeps a
 * cache's data across a reload, and that reflective and inner futures run after a loader switch.
 * Each loader carries a tag that the compiled tag() method reads back, so a test can tell which
 * loader its class came from. restore puts a default basic loader back after all tests, so later
 * tests do not see the test loader.
 */
package common.cell.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.telrito.common.util.javac.ClassFactory;
import com.telrito.common.util.javac.DefaultClassFactory;
import com.telrito.common.util.javac.LvClassLoader;
import com.telrito.common.util.javac.LvJavac;
import com.telrito.ms.tool.CmnUtil;

import common.classloader.InnerFuture;
import common.classloader.ReflectFuture;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cell caches and class-loader futures across a reload of the class factory's basic loader.
 */
public class CellCacheTest {
	/**
	 * Class name in dotted form mapped to class bytes; every reload defines the classes from this
	 * same map.
	 */
	static Map<String, byte[]> classes = new HashMap<>();

	@BeforeClass
	public static void compile() throws Exception {
		// The generated code's "//Define Cache : " placeholder is replaced with a map field and a
		// tag() method for the tests to use.
		String code = CellCacheMgr.newCellCacheCode("t9", "CounterCache").replace("//Define Cache : ",
				"public java.util.HashMap<String, String> map = new java.util.HashMap<>();"
						+ " public long tag() { return ((com.telrito.common.util.javac.LvClassLoader) getClass().getClassLoader()).getTag(); }");
		LvJavac.LvCompileResult rs = new LvJavac().compile(new ICompilationUnit[] { new CompilationUnit(code.toCharArray(), "CounterCache", "UTF-8") });
		assertFalse(rs.getOneResult().hasErrors());
		for (ClassFile cf : rs.getOneResult().getClassFiles()) {
			// Class file names use '/', turned into dots to form the class names the loader is
			// keyed by.
			classes.put(new String(cf.fileName()).replace('/', '.'), cf.getBytes());
		}
	}

	@AfterClass
	public static void restore() throws Exception {
		DefaultClassFactory factory = (DefaultClassFactory) ClassFactory.getFactory();
		factory.replaceBasicLoader(factory.newDefaultBasicLoader());
	}

	static void reload(long tag) throws Exception {
		LvClassLoader loader = new LvClassLoader(CmnUtil.getSystemLoader());
		loader.addClassByte(classes);
		loader.setTag(tag);
		((DefaultClassFactory) ClassFactory.getFactory()).replaceBasicLoader(loader);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> map(Object cache) {
		// Read by reflection, because the compiled class is not visible to this test at compile
		// time.
		return (Map<String, String>) CmnUtil.getFieldValue(cache, "map");
	}

	@Test
	public void cacheKeepsItsSingletonAcrossReload() throws Exception {
		reload(1);
		CellCache c1 = CellCache.prepare("t9.CounterCache");
		assertSame(c1, CellCache.prepare("t9.CounterCache"));
		map(c1).put("k", "v");

		reload(2);
		CellCache c2 = CellCache.prepare("t9.CounterCache");
		// A new Class object from the new loader, yet the value stored under reload(1) is still
		// there.
		assertNotSame(c1.getClass(), c2.getClass());
		assertEquals("v", map(c2).get("k"));
		assertSame(c2, CellCache.prepare("t9.CounterCache"));
		// renew gives a cache whose map starts empty.
		assertEquals(0, map(CellCache.renew("t9.CounterCache")).size());
	}

	@Test
	public void futuresRunAfterLoaderSwitch() throws Exception {
		reload(10);
		Object target = ClassFactory.newInstance("t9.CounterCache");
		// The runnable switches the loader to tag 11 before "tag" is invoked on target, which was
		// created under tag 10; getting 11 shows the call ran against the class from the new
		// loader.
		Object tag = ReflectFuture.futureExecute(() -> {
			try {
				reload(11);
			} catch (Exception exp) {
				throw new RuntimeException(exp);
			}
		}, target, "tag");
		assertEquals(11L, tag);
		assertEquals("after", InnerFuture.futureExecute(() -> {
		}, () -> "after"));
	}
}
