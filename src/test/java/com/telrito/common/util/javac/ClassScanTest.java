/*
 * Checks class indexing and subclass search over compiled classes. build compiles a small
 * hierarchy once with LvJavac, saves the class files to a folder and copies the same entries into
 * a jar and a zip. Each scanning test can then run against all three layouts, and clean deletes
 * the temporary folder after the last test. ClassInfoScanner and CodeUtil loaders are checked for
 * superclass, interface and short-name lookups. Several search helpers are checked against the
 * Shape fixtures in PKG.
 */
package com.telrito.common.util.javac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telrito.common.util.ClassTools;
import com.telrito.common.util.ClassUtils;
import com.telrito.common.util.ToolUtilities;
import com.telrito.common.util.javac.fixture.Cube;
import com.telrito.common.util.javac.fixture.Shape;
import com.telrito.common.util.javac.fixture.Square;

/** Class index and subclass search. */
public class ClassScanTest {

    /**
     * Package of the Shape, Square and Cube fixtures that the package searches scan.
     */
    static final String PKG = "com.telrito.common.util.javac.fixture";
    /**
     * Set by build and shared by all tests: the temporary root, and the folder of saved class
     * files under it.
     */
    static File dir, classes;

    /** Compiles t4.Base <- t4.Mid <- t4.Leaf (and t4.Other, t4.classy.Cage) into a folder, a jar and a zip. */
    @BeforeClass
    public static void build() throws Exception {
        dir = Files.createTempDirectory("scan").toFile();
        classes = new File(dir, "classes");
        LvJavac c = new LvJavac();
        assertFalse(c.compile(new LvCompileUnit("package t4; public class Base {}".toCharArray(), "t4/Base.java", "UTF-8"),
                new LvCompileUnit("package t4; public class Mid extends Base implements Runnable { public void run() {} }".toCharArray(), "t4/Mid.java", "UTF-8"),
                new LvCompileUnit("package t4; public class Leaf extends Mid {}".toCharArray(), "t4/Leaf.java", "UTF-8"),
                new LvCompileUnit("package t4; public class Other {}".toCharArray(), "t4/Other.java", "UTF-8"),
                new LvCompileUnit("package t4.classy; public class Cage {}".toCharArray(), "t4/classy/Cage.java", "UTF-8")).hasError());
        // Writes each class file under its package path, for example t4/classy/Cage.class, which
        // the jar loop below reads back.
        c._result.saveClassFile(classes.getAbsolutePath());
        // The zip is written with JarOutputStream too; only the extension differs, which lets the
        // tests check that a .zip path is read the same as a .jar.
        for (String name : new String[] { "t4.jar", "t4.zip" }) {
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(dir, name)))) {
                for (String cls : new String[] { "Base", "Mid", "Leaf", "Other", "classy/Cage" }) {
                    // Entries use slash paths under t4, the standard layout of class files inside
                    // a jar.
                    out.putNextEntry(new JarEntry("t4/" + cls + ".class"));
                    out.write(Files.readAllBytes(new File(classes, "t4/" + cls + ".class").toPath()));
                    out.closeEntry();
                }
            }
        }
    }

    @AfterClass
    public static void clean() {
        ToolUtilities.deleteFileFolder(dir);
    }

    @Test
    public void scannerFindsSubclassesInFolderJarAndZip() throws Exception {
        // Same checks against the folder, the jar and the zip; the path is the assertion message,
        // so a failure names the layout.
        for (String path : new String[] { classes.getAbsolutePath(), new File(dir, "t4.jar").getAbsolutePath(), new File(dir, "t4.zip").getAbsolutePath() }) {
            // A fresh scanner per path keeps results from one layout out of the next.
            ClassInfoScanner scanner = ClassInfoScanner.build();
            scanner.analysePathOrJar(path);
            // searchSubClass is transitive: Leaf extends Mid, which extends Base, so both appear,
            // while Other and Cage do not.
            assertEquals(path, new TreeSet<>(Arrays.asList("t4.Mid", "t4.Leaf")), new TreeSet<>(scanner.getLoader().searchSubClass("t4.Base").keySet()));
            // Leaf inherits Runnable through Mid, and getSubClass counts it as an implementer too.
            assertEquals(path, new HashSet<>(Arrays.asList("t4.Mid", "t4.Leaf")), scanner.getLoader().getSubClass("java.lang.Runnable"));
            // The direct superclass is recorded by its full name.
            assertEquals("t4.Base", scanner.getLoader().getInfo("t4.Mid").getSuperClass());
        }
    }

    @Test
    public void codeUtilIndexesAJar() throws Exception {
        CodeUtil.BasiceClassInfoLoader loader = new CodeUtil.BasiceClassInfoLoader();
        CodeUtil.ananyseClass(new File(dir, "t4.zip").getAbsolutePath(), loader);
        // Lookup by simple name returns a list of matches; the first is the full name t4.Leaf.
        assertEquals("t4.Leaf", loader.getClass("Leaf").get(0).getClassFullName());
        List<ClassNameInfo> found = loader.searchClass("Le");
        // searchClass matches a partial name; among Base, Mid, Leaf, Other and Cage only Leaf
        // contains "Le".
        assertEquals(1, found.size());
    }

    /** ".class" inside a package name stays: only the suffix is cut. */
    @Test
    public void keepsDotClassInsidePackageName() throws Exception {
        // The dotted name t4.classy.Cage.class holds ".class" twice; removing both would give
        // t4y.Cage, so each layout and both indexers are checked for the full name.
        for (String path : new String[] { classes.getAbsolutePath(), new File(dir, "t4.jar").getAbsolutePath(), new File(dir, "t4.zip").getAbsolutePath() }) {
            ClassInfoScanner scanner = ClassInfoScanner.build();
            scanner.analysePathOrJar(path);
            assertTrue(path, scanner.getLoader().getAll().containsKey("t4.classy.Cage"));
            CodeUtil.BasiceClassInfoLoader loader = new CodeUtil.BasiceClassInfoLoader();
            CodeUtil.ananyseClass(path, loader);
            assertEquals(path, "t4.classy.Cage", loader.getClass("Cage").get(0).getClassFullName());
        }
    }

    @Test
    public void codeUtilIndexesAClassFolderByShortName() throws Exception {
        CodeUtil.BasiceClassInfoLoader loader = new CodeUtil.BasiceClassInfoLoader();
        CodeUtil.ananysAllClassFile(null, classes, null, loader);
        // Classes in nested folders, including t4/classy, are indexed by simple name too.
        assertEquals("t4.Leaf", loader.getClass("Leaf").get(0).getClassFullName());
        // The partial name "Cag" finds Cage in the nested package.
        assertEquals("t4.classy.Cage", loader.searchClass("Cag").get(0).getClassFullName());
    }

    @Test
    public void codeUtilWalksAClassFolderOnTheClassPath() throws Exception {
        CodeUtil.BasiceClassInfoLoader loader = new CodeUtil.BasiceClassInfoLoader();
        // With the class folder as the only class path entry, the loader holds classes from both
        // the top package and the nested one; containsAll allows it to hold more.
        CodeUtil.ananyseClassPath(null, Arrays.asList(classes.getAbsolutePath()), loader);
        assertTrue(loader.getAll().keySet().containsAll(Arrays.asList("t4.Leaf", "t4.classy.Cage")));
    }

    @Test
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void searchesSubclassesInPackage() throws Exception {
        // Square and Cube are the expected subclasses of Shape in PKG; Shape itself is excluded.
        Set expected = new HashSet<>(Arrays.asList(Square.class, Cube.class));
        // ClassGraphUtil returns a map keyed by class name; the helpers below return Class sets or
        // lists, all compared as sets.
        assertEquals(new TreeSet<>(Arrays.asList(Square.class.getName(), Cube.class.getName())),
                new TreeSet<>(ClassGraphUtil.searchSubClass(Shape.class, PKG).keySet()));
        assertEquals(expected, ClassFactory.searchSubClassInPackage(PKG, Shape.class));
        assertEquals(expected, new HashSet<>(ClassTools.getSubClasses(Shape.class, PKG)));
        assertEquals(expected, new HashSet<>(ClassTools.getSubTypes(PKG, Shape.class.getName(), false)));
        assertEquals(expected, new HashSet<>(ClassTools.getSubTypes(PKG, Shape.class.getName(), true)));
        assertEquals(expected, ClassUtils.getSubClasses(Shape.class, PKG));
        // Subtypes of Object in PKG include Shape as well, so all three fixtures appear.
        assertEquals(new HashSet<>(Arrays.asList(Shape.class, Square.class, Cube.class)), ClassUtils.getSubTypes(PKG, true, (Class<?>) Object.class));
    }
}
