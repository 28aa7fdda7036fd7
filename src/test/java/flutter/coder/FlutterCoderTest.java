/*
 * Checks three Dart code generators. FlutterBuilder must write the proxy, registry and pojo files
 * into a temp folder, FlutterPojoCoder must print Dart classes for given Java classes, and
 * FlutterProxyCoder must turn interfaces into proxies or refuse array types and non-String map
 * keys. The nested interfaces, enum and FeException subclass exist only as inputs to these
 * generators. Expected strings hold \$ because a bare $ inside a Dart string starts interpolation,
 * so a nested class's binary name is written escaped.
 */
package flutter.coder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cson.core.BinBlock;
import cson.core.PartitionTable;
import flutter.rpc.FeException;

import com.telrito.common.util.cjson.test.TestCJson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlutterCoderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void testBuilderWritesProxyRegistryAndPojos() throws Exception {
		File dir = tmp.getRoot();
		// The single argument is the output directory; the generated files are read back from it.
		FlutterBuilder.main(new String[] { dir.getAbsolutePath() });

		String proxy = read(new File(dir, "rmtProxy.dart"));
		assertTrue(proxy.contains("class ITestFlutterService extends BasicProxy with "));
		// parameter names come from the class files (-parameters)
		assertTrue(proxy.contains("Future<List<TestOrder>> listOrders(String? orderID, int? count)"));
		assertTrue(proxy.contains("class Registry_rmtProxy {"));
		assertTrue(proxy.contains("'flutter.util.test.TestBean':TestBean(),"));
		assertTrue(proxy.contains("'com.telrito.common.util.cjson.test.TestCJson\\$BaseBean':BaseBean(),"));
		assertTrue(proxy.contains("abstract class ITestBasicBasic1 {"));

		// The pojo file is named after the package with dots as underscores, and the exception
		// subpackage gets a file of its own.
		String pojos = read(new File(dir, "pojo/flutter_util_test.dart"));
		assertTrue(pojos.contains("class TestOrder extends CsonPojo{"));
		assertTrue(pojos.contains("part 'flutter_util_test.g.dart';"));
		assertTrue(new File(dir, "pojo/flutter_util_test_exception.dart").isFile());
	}

	@Test
	public void testPojoCoderPrintsAClass() throws Exception {
		// Prints both classes; JAVA_TYPE carries each Java class name for decoding.
		String code = FlutterPojoCoder.printCode(BinBlock.class, PartitionTable.class);
		assertTrue(code.contains("class BinBlock extends CsonPojo{"));
		assertTrue(code.contains("static final String JAVA_TYPE=\"cson.core.PartitionTable\";"));
		assertTrue(code.contains("List<BinBlock?>? lstBin;"));
	}

	public static class Refused extends FeException {
	}

	@Test
	public void testNestedClassNamesKeepTheirDollarInDart() throws Exception {
		String code = FlutterPojoCoder.printCode(TestCJson.BaseBean.class, Refused.class);
		assertTrue(code.contains("JAVA_TYPE=\"com.telrito.common.util.cjson.test.TestCJson\\$BaseBean\";"));
		assertTrue(code.contains("JAVA_TYPE=\"flutter.coder.FlutterCoderTest\\$Refused\";"));
	}

	interface ArrayParam {
		void put(int[] values);
	}

	interface ArrayReturn {
		String[] names();
	}

	interface NumberKeys {
		Map<Integer, String> byId();
	}

	interface Fine {
		List<String> names(String filter);
	}

	public enum Color {
		RED, BLUE
	}

	interface Palette {
		/**
		 * A char constant, expected in DECLARED_FIELDS and printed as the string "/".
		 */
		char SEPARATOR = '/';

		List<Color> colors();
	}

	@Test
	public void testConstantsAndEnumListsOfAnInterface() throws Exception {
		String code = new FlutterProxyCoder().buildInterface(Palette.class, false);
		assertTrue(code, code.contains("SERVICE='flutter.coder.FlutterCoderTest\\$Palette'"));
		assertTrue(code, code.contains("DECLARED_FIELDS=['SEPARATOR']"));
		assertTrue(code, code.contains("\"/\""));
		// A list of enums is decoded by matching against Color.values.
		assertTrue(code, code.contains("Color.values.firstWhere("));
	}

	@Test
	public void testArraysAndNonStringKeysAreRefused() throws Exception {
		for (Class<?> intf : new Class<?>[] { ArrayParam.class, ArrayReturn.class, NumberKeys.class }) {
			try {
				new FlutterProxyCoder().buildInterface(intf, false);
				fail(intf + " must be refused");
			} catch (Exception e) {
				// The refusal arrives as a cause: the array message for ArrayParam and
				// ArrayReturn, the map-key message for NumberKeys.
				String msg = e.getCause().getMessage();
				assertTrue(msg, msg.startsWith("Do not support array type") || msg.startsWith("Key of map must be type of 'String'"));
			}
		}
		String code = new FlutterProxyCoder().buildInterface(Fine.class, false);
		// One occurrence splits the text into two parts, so the count of 1 means the method is
		// generated exactly once.
		assertEquals(1, code.split("Future<List<String>> names\\(").length - 1);
	}
}
