/*
 * Checks how ClassFactory substitutes plugin classes. A static plugin registered for a class makes
 * newInstance build the replacement until it is unregistered. A jar whose GlobalPluginIniter
 * implementations name replacement classes does the same once its loader is installed as the
 * factory's basic loader. The jar is compiled in memory by LvJavac and written out by the test.
 * Because the factory from getFactory is global, the finally block installs a fresh default basic
 * loader and deletes the folder.
 */
package com.telrito.common.util.javac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.junit.Test;

import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.fixture.Cube;
import com.telrito.common.util.javac.fixture.Square;
import com.telrito.ms.tool.CmnUtil;

/** loadClass/newInstance through the class factory, with plugin substitution. */
public class ClassFactoryTest {

    @Test
    public void staticPluginReplacesClass() throws Exception {
        // loadClass with no plugin registered returns the class itself.
        assertSame(Square.class, ClassFactory.loadClass(Square.class.getName()));
        ClassFactory.registStaticPlugin(Square.class, Cube.class);
        try {
            // With the plugin registered, asking for a Square builds a Cube.
            assertSame(Cube.class, ClassFactory.newInstance(Square.class).getClass());
        } finally {
            ClassFactory.unregistStaticPlugin(Square.class);
        }
        // After unregistering, a lookup by name builds a plain Square again.
        assertSame(Square.class, ClassFactory.newInstance(Square.class.getName()).getClass());
    }

    /** A plugin jar with a GlobalPluginIniter (and a failing one), loaded as the factory's basic loader. */
    @Test
    public void pluginJarRegistersReplacement() throws Exception {
        File dir = Files.createTempDirectory("plugin").toFile();
        File jar = new File(dir, "plugin.jar");
        LvJavac c = new LvJavac();
        // Four units: a base class, its replacement, an initer mapping one to the other, and a
        // BadIniter whose row has a null replacement; hasError being false means all four
        // compiled.
        assertFalse(c.compile(
                new LvCompileUnit("package t5; public class Greeter { public String toString() { return \"plain\"; } }".toCharArray(), "t5/Greeter.java", "UTF-8"),
                new LvCompileUnit("package t5; public class FancyGreeter extends Greeter { public String toString() { return \"fancy\"; } }".toCharArray(), "t5/FancyGreeter.java", "UTF-8"),
                new LvCompileUnit(("package t5; public class Initer implements com.telrito.common.util.javac.GlobalPluginIniter {"
                        + " public String[][] getRegistTable() { return new String[][] { { \"t5.Greeter\", \"t5.FancyGreeter\" } }; } }").toCharArray(), "t5/Initer.java", "UTF-8"),
                new LvCompileUnit(("package t5; public class BadIniter implements com.telrito.common.util.javac.GlobalPluginIniter {"
                        + " public String[][] getRegistTable() { return new String[][] { { \"t5.Widget\", null } }; } }").toCharArray(), "t5/BadIniter.java", "UTF-8"))
                .hasError());
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Every class file of every compilation result is stored under its internal slash path
            // plus .class, the layout a class loader reads from a jar.
            for (CompilationResult rs : c._result.getResults().values()) {
                for (ClassFile cf : rs.getClassFiles()) {
                    out.putNextEntry(new JarEntry(new String(cf.fileName()) + ".class"));
                    out.write(cf.getBytes());
                    out.closeEntry();
                }
            }
        }
        DefaultClassFactory factory = (DefaultClassFactory) ClassFactory.getFactory();
        // Loader over the system loader that reads the freshly written jar.
        LvClassLoader plugin = new LvClassLoader(CmnUtil.getSystemLoader());
        plugin.addFilePath(jar.getAbsolutePath());
        try {
            // Replacing the basic loader alone is enough for the Greeter-to-FancyGreeter row to
            // take effect, before initDynamicPlugin is called here.
            factory.replaceBasicLoader(plugin);
            assertEquals("t5.FancyGreeter", ClassFactory.getPluginClass("t5.Greeter"));
            // newInstance by name goes through the plugin table and builds FancyGreeter.
            assertEquals("fancy", ClassFactory.newInstance("t5.Greeter").toString());
            // loadClass returns the named class unchanged, so constructing it directly gives the
            // plain Greeter.
            assertEquals("plain", ClassFactory.loadClass("t5.Greeter").getDeclaredConstructor().newInstance().toString());
            try {
                // Running the initers again must report the BadIniter failure with its class name
                // in the message.
                ClassFactory.initDynamicPlugin();
                fail("the failing BadIniter row was not reported");
            } catch (Exception expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("t5.BadIniter"));
            }
            // The failure in BadIniter does not undo the good Initer's mapping.
            assertEquals("t5.FancyGreeter", ClassFactory.getPluginClass("t5.Greeter"));
        } finally {
            // A new default basic loader drops the jar's plugin table, returning the global
            // factory to its normal state for other tests.
            factory.replaceBasicLoader(factory.newDefaultBasicLoader());
            ToolUtilities.deleteFileFolder(dir);
        }
        // With the default loader back, Greeter maps to itself.
        assertEquals("t5.Greeter", ClassFactory.getPluginClass("t5.Greeter"));
    }
}
