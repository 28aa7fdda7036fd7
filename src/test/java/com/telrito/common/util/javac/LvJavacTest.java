/*
 * Exercises LvJavac, the in-memory Java compiler: compiling source strings and folders, and
 * loading the result through LvClassLoader. It also covers reporting problems, replacing a class
 * by loading a new version in a separate loader, and code assist queries on the compiled tree.
 * Each test makes its own LvJavac and compiles first, because createClassLoader, getSyntaxTree and
 * the position queries all read the results of that compiler's compile.
 */
package com.telrito.common.util.javac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.internal.compiler.lookup.Binding;
import org.junit.Test;

import com.telrito.common.util.Pair;
import com.telrito.common.util.ToolUtilities;

public class LvJavacTest {

    /**
     * Wraps one source string as a UTF-8 unit named by its path relative to the source root, for
     * example t1/Hello.java.
     */
    static LvJavac.LvCompileResult compile(LvJavac c, String file, String code) throws Exception {
        return c.compile(new LvCompileUnit(code.toCharArray(), file, "UTF-8"));
    }

    /** Source text compiled in memory against JDK, jar and project classes, then run. */
    @Test
    public void compilesAndRunsInMemory() throws Exception {
        // The source uses a project class, Gson from a jar and a JDK call, so it compiles only if
        // all three are on the compiler's class path.
        String code = "package t1;\n"
                + "public class Hello {\n"
                + "  public String hi(String n) {\n"
                + "    com.telrito.common.util.RelationMap m = new com.telrito.common.util.RelationMap();\n"
                + "    m.addRelation(n, \"x\");\n"
                + "    return new com.google.gson.Gson().toJson(\"hi \" + n) + System.getProperty(\"no.such.key\", \"!\") + m.size();\n"
                + "  }\n"
                + "}\n";
        LvJavac c = new LvJavac();
        LvJavac.LvCompileResult rs = compile(c, "t1/Hello.java", code);
        // The problem list is the assertion message, so a failure shows what the compiler
        // reported.
        assertFalse(String.valueOf(rs.getAllProblems()), rs.hasError());

        LvClassLoader loader = c.createClassLoader("t1.Hello", true);
        Object o = loader.loadClass("t1.Hello").getDeclaredConstructor().newInstance();
        // Gson quotes the string, the missing property falls back to "!", and one added relation
        // gives size 1, hence "hi bob" in quotes followed by !1.
        assertEquals("\"hi bob\"!1", o.getClass().getMethod("hi", String.class).invoke(o, "bob"));

        LvClassLoader other = new LvClassLoader();
        // The same compiled result can be loaded again into an unrelated loader.
        LvJavac.loadIntoClassLoader(rs.getOneResult(), other);
        assertEquals("t1.Hello", other.loadClass("t1.Hello").getName());
    }

    /** A source folder is compiled, each unit named by its path under the folder. */
    @Test
    public void compilesSourceFolder() throws Exception {
        File dir = Files.createTempDirectory("src").toFile();
        try {
            // Sources sit in package folders; Keeper in zoo refers to Dog in zoo.deep, so both
            // must compile together.
            new File(dir, "zoo/deep").mkdirs();
            Files.write(new File(dir, "zoo/deep/Dog.java").toPath(), "package zoo.deep; public class Dog { public String toString() { return \"woof\"; } }".getBytes());
            Files.write(new File(dir, "zoo/Keeper.java").toPath(), "package zoo; public class Keeper { public String toString() { return \"dog says \" + new zoo.deep.Dog(); } }".getBytes());
            LvJavac c = new LvJavac();
            LvJavac.LvCompileResult rs = c.compile(dir.getAbsolutePath());
            assertFalse(String.valueOf(rs.getAllProblems()), rs.hasError());
            // Here the loader is created with the package name zoo rather than a class name, and
            // loading Keeper also pulls in Dog.
            assertEquals("dog says woof", c.createClassLoader("zoo", true).loadClass("zoo.Keeper").getDeclaredConstructor().newInstance().toString());
        } finally {
            ToolUtilities.deleteFileFolder(dir);
        }
    }

    @Test
    public void printResultNamesCompiledTypes() throws Exception {
        LvJavac.LvCompileResult rs = compile(new LvJavac(), "t1/Outer.java", "package t1; public class Outer { public static class Inner {} }");
        String text = LvJavac.printResult(rs.getOneResult());
        // Both the outer and the nested class are listed, the nested one with $ in its internal
        // name.
        assertTrue(text, text.contains("- t1/Outer\n") && text.contains("- t1/Outer$Inner\n"));
    }

    /** Bad source gives its problems with line and message. */
    @Test
    public void reportsProblemsWithLine() throws Exception {
        String code = "package t1;\npublic class Bad {\n  int f() {\n    return \"no\";\n  }\n}\n";
        LvJavac.LvCompileResult rs = compile(new LvJavac(), "t1/Bad.java", code);
        assertTrue(rs.hasError());
        List<CategorizedProblem> errors = new ArrayList<>();
        // Only errors are counted; any warnings in getAllProblems are left out.
        for (CategorizedProblem p : rs.getAllProblems())
            if (p.isError())
                errors.add(p);
        assertEquals(1, errors.size());
        assertEquals(4, errors.get(0).getSourceLineNumber());
        assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("String"));
    }

    /** A second version in a fresh loader is seen by new callers, the old one keeps running. */
    @Test
    public void hotReplacesClass() throws Exception {
        // Each version comes from its own LvJavac and loader, so both t2.Ver classes exist side by
        // side.
        LvClassLoader v1 = compileVersion("v1");
        LvClassLoader v2 = compileVersion("v2");
        Object old = v1.loadClass("t2.Ver").getDeclaredConstructor().newInstance();
        Object neu = v2.loadClass("t2.Ver").getDeclaredConstructor().newInstance();
        assertEquals("v1", old.toString());
        assertEquals("v2", neu.toString());

        v1.destroy();
        assertTrue(v1.isDestroyed());
        // Destroying v1 does not affect objects already built from it: old still answers v1.
        assertEquals("v1", old.toString());
        // After destroy the loader no longer holds cached bytes for the class.
        assertNull(v1.getCachedClassData("t2.Ver"));
        // v2 keeps loading and building instances normally.
        assertEquals("v2", v2.loadClass("t2.Ver").getDeclaredConstructor().newInstance().toString());
    }

    private LvClassLoader compileVersion(String ver) throws Exception {
        LvJavac c = new LvJavac();
        String code = "package t2;\npublic class Ver {\n  public String toString() { return \"" + ver + "\"; }\n}\n";
        assertFalse(compile(c, "t2/Ver.java", code).hasError());
        return c.createClassLoader("t2.Ver", true);
    }

    /** Code assist on compiled source. */
    @Test
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void codeAssist() throws Exception {
        String code = "package t3;\n"
                + "public class Calc {\n"
                + "  int total;\n"
                + "  public int add(int a) { total += a; return total; }\n"
                + "  public int twice(int a) { add(a); return add(a); }\n"
                + "  public String name() { StringBuilder sb = new StringBuilder(); return sb.toString(); }\n"
                + "}\n";
        LvJavac c = new LvJavac();
        assertFalse(compile(c, "t3/Calc.java", code).hasError());

        // The declaration tree holds one top-level entry, the type Calc, whose children are its
        // fields and methods.
        List<CodeDeclareInfo> tree = c.getSyntaxTree(false);
        assertEquals(1, tree.size());
        CodeDeclareInfo type = tree.get(0);
        assertTrue(type.isType());
        CodeDeclareInfo add = null;
        List<String> names = new ArrayList<>();
        for (CodeDeclareInfo ch : type.getChildren()) {
            names.add(ch.getDeclarationName());
            if (ch.isMethod() && "add".equals(ch.getDeclarationName()))
                add = ch;
        }
        // Field and method names both appear among the children.
        assertTrue(names.toString(), names.contains("total") && names.contains("twice"));
        assertNotNull(names.toString(), add);

        // the call "add(a)" inside twice, and the type of the variable sb
        int callPos = code.indexOf("add(a);") + 1;
        // The position is one character into the first "add(a);", which lies inside twice; the
        // node found there prints as the call.
        assertEquals("add(a)", String.valueOf(c.getSyntaxObjectAt(callPos)));
        int sbPos = code.indexOf("sb.toString") + 1;
        // The binding at sb resolves to the variable, whose text names its type, StringBuilder.
        Pair<Object, Binding> bind = c.getSyntaxBinding(sbPos);
        assertNotNull(bind);
        assertTrue(String.valueOf(bind.right), String.valueOf(bind.right).contains("java.lang.StringBuilder"));

        // members of the type of the local variable sb
        List members = new ArrayList();
        // getMemberOf fills the list with members of sb's type and returns true when it found
        // them; append shows they come from StringBuilder.
        assertTrue(LvJavac.getMemberOf(members, c.getSyntaxObjectAt(sbPos), false, true));
        boolean hasAppend = false;
        for (Object m : members)
            hasAppend |= String.valueOf(m).contains("append");
        assertTrue(hasAppend);

        // declaration of add, and its callers
        assertEquals(code.indexOf("add(int a)"), c.locateDeclaration(add).getStart(), 7);
        // The call hierarchy searches the given source text for uses of add; twice calls it, so
        // twice must appear among the callers.
        List<CodeDeclareInfo> callers = c.searchCallHierarchy(code, add);
        assertNotNull(callers);
        List<String> callerNames = new ArrayList<>();
        for (CodeDeclareInfo ci : callers)
            callerNames.add(ci.getDeclarationName());
        assertTrue(callerNames.toString(), callerNames.contains("twice"));
    }
}
