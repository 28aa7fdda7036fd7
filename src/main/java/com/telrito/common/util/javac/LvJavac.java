/*
 * Compiles Java source units in memory with the Eclipse JDT compiler, then answers editor queries
 * on the resulting trees: the nodes enclosing an offset, bindings and types, members, declaration
 * ranges, references and callers. compile builds settings from the opt fields, resolves types
 * through LvNameEnvironment, which is backed by the class loader and a static per-JVM cache, and
 * gathers per-file results in LvCompileResult. Each compile replaces _compiler and _result, which
 * the queries read, so the queries need a prior compile. Tree walks read JDT node fields
 * reflectively by the key_ names. Class bytes can be saved to disk or loaded into an
 * LvClassLoader, and static helpers format members and scan source text.
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.IntRange;
import com.telrito.common.util.Pair;
import com.telrito.common.util.ProgressCtrl.ProgressControllerFEIntf;
import com.telrito.common.util.ProgressCtrl.ProgressCtrlUtil;
import com.telrito.common.util.ToolBasic;
import com.telrito.common.util.ToolUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javassist.bytecode.AttributeInfo;

import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.compiler.CompilationProgress;
import org.eclipse.jdt.internal.compiler.ClassFile;
import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.eclipse.jdt.internal.compiler.DefaultErrorHandlingPolicies;
import org.eclipse.jdt.internal.compiler.ICompilerRequestor;
import org.eclipse.jdt.internal.compiler.IErrorHandlingPolicy;
import org.eclipse.jdt.internal.compiler.IProblemFactory;
import org.eclipse.jdt.internal.compiler.ast.ASTNode;
import org.eclipse.jdt.internal.compiler.ast.AbstractMethodDeclaration;
import org.eclipse.jdt.internal.compiler.ast.AbstractVariableDeclaration;
import org.eclipse.jdt.internal.compiler.ast.AllocationExpression;
import org.eclipse.jdt.internal.compiler.ast.Annotation;
import org.eclipse.jdt.internal.compiler.ast.Argument;
import org.eclipse.jdt.internal.compiler.ast.Assignment;
import org.eclipse.jdt.internal.compiler.ast.Block;
import org.eclipse.jdt.internal.compiler.ast.ClassLiteralAccess;
import org.eclipse.jdt.internal.compiler.ast.Clinit;
import org.eclipse.jdt.internal.compiler.ast.CompilationUnitDeclaration;
import org.eclipse.jdt.internal.compiler.ast.ConstructorDeclaration;
import org.eclipse.jdt.internal.compiler.ast.ExplicitConstructorCall;
import org.eclipse.jdt.internal.compiler.ast.Expression;
import org.eclipse.jdt.internal.compiler.ast.FieldDeclaration;
import org.eclipse.jdt.internal.compiler.ast.ForeachStatement;
import org.eclipse.jdt.internal.compiler.ast.ImportReference;
import org.eclipse.jdt.internal.compiler.ast.Initializer;
import org.eclipse.jdt.internal.compiler.ast.LocalDeclaration;
import org.eclipse.jdt.internal.compiler.ast.MessageSend;
import org.eclipse.jdt.internal.compiler.ast.MethodDeclaration;
import org.eclipse.jdt.internal.compiler.ast.ParameterizedSingleTypeReference;
import org.eclipse.jdt.internal.compiler.ast.QualifiedAllocationExpression;
import org.eclipse.jdt.internal.compiler.ast.QualifiedNameReference;
import org.eclipse.jdt.internal.compiler.ast.QualifiedThisReference;
import org.eclipse.jdt.internal.compiler.ast.QualifiedTypeReference;
import org.eclipse.jdt.internal.compiler.ast.ReturnStatement;
import org.eclipse.jdt.internal.compiler.ast.SingleNameReference;
import org.eclipse.jdt.internal.compiler.ast.SingleTypeReference;
import org.eclipse.jdt.internal.compiler.ast.Statement;
import org.eclipse.jdt.internal.compiler.ast.ThisReference;
import org.eclipse.jdt.internal.compiler.ast.TypeDeclaration;
import org.eclipse.jdt.internal.compiler.ast.TypeReference;
import org.eclipse.jdt.internal.compiler.batch.CompilationUnit;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFileReader;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFormatException;
import org.eclipse.jdt.internal.compiler.classfmt.FieldInfo;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;
import org.eclipse.jdt.internal.compiler.env.INameEnvironment;
import org.eclipse.jdt.internal.compiler.env.NameEnvironmentAnswer;
import org.eclipse.jdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.jdt.internal.compiler.lookup.ArrayBinding;
import org.eclipse.jdt.internal.compiler.lookup.BaseTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.BinaryTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.Binding;
import org.eclipse.jdt.internal.compiler.lookup.CaptureBinding;
import org.eclipse.jdt.internal.compiler.lookup.CatchParameterBinding;
import org.eclipse.jdt.internal.compiler.lookup.FieldBinding;
import org.eclipse.jdt.internal.compiler.lookup.LocalTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.LocalVariableBinding;
import org.eclipse.jdt.internal.compiler.lookup.MethodBinding;
import org.eclipse.jdt.internal.compiler.lookup.MissingTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.ParameterizedMethodBinding;
import org.eclipse.jdt.internal.compiler.lookup.ParameterizedTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.ProblemBinding;
import org.eclipse.jdt.internal.compiler.lookup.ProblemFieldBinding;
import org.eclipse.jdt.internal.compiler.lookup.ProblemMethodBinding;
import org.eclipse.jdt.internal.compiler.lookup.ProblemReferenceBinding;
import org.eclipse.jdt.internal.compiler.lookup.RawTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.ReferenceBinding;
import org.eclipse.jdt.internal.compiler.lookup.SourceTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.TypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.VariableBinding;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblemFactory;

public class LvJavac
{

    /**
     * Supplies class bytes to LvNameEnvironment, which tries the loader's cached class data before
     * its resources. createClassLoader can use it as the parent of a new loader. Replacing it
     * affects later compiles only, and system classes already in the static answer cache keep
     * their cached answers.
     */
    LvClassLoader classLoader = ClassFactory.newValidClassLoader();
    /**
     * Class lookup by simple name, which findMatchestClassByName uses as its last resort.
     * getClassQueryIntf fills it lazily with CodeUtil.getInstance(), so assigning it first
     * replaces that default.
     */
    public ClassInfoQuery _classQueryIntf = null;
    /**
     * Passed to the compiler as the source encoding when non-null. searchSrcFile also uses it to
     * decode each file's bytes into characters.
     */
    public String optEncode = "UTF-8";
    /**
     * Selects ENABLED or DISABLED for OPTION_GenerateClassFiles in compile.
     */
    public boolean optIsGenerateClass = true;
    /**
     * When true, compile also requests the local variable attribute. Line numbers, source file
     * names and method parameters are requested either way.
     */
    public boolean optIsClassDebugInfo = true;
    /**
     * Source and target levels as version strings. compile recognizes exactly 1.1 through 1.8 and
     * replaces any other non-null value with 1.5 after a warning.
     */
    public String optSrcJDK = CompilerOptions.VERSION_1_8;
    public String optDstJDK = CompilerOptions.VERSION_1_8;
    final ArrayList problemList = new ArrayList();
    /**
     * Compiler of the latest compile. It is set to null at the start of compile and replaced
     * before compiling. getParser, findMatchestClassByName and getRealBinding read its parser or
     * lookup environment, so they depend on a prior compile.
     */
    public LvCompiler _compiler = null;

    public LvJavac()
    {
    }

    /**
     * Uses one version string for both source and target; for example, "1.7" gives source, target
     * and compliance 1.7 in compile.
     */
    public LvJavac(String jdkVer)
    {
        this();
        this.optSrcJDK = jdkVer;
        this.optDstJDK = jdkVer;
    }

    /**
     * Returns the lookup used for simple-name class search, creating the CodeUtil default on first
     * use.
     */
    public ClassInfoQuery getClassQueryIntf()
    {
        if (_classQueryIntf == null)
        {
            _classQueryIntf = CodeUtil.getInstance();
        }
        return _classQueryIntf;
    }

    /**
     * Reads a file and decodes it with the platform default charset, because new String(byte[])
     * takes no encoding. An IOException goes to ToolUtilities.throwRuntimeException, and null is
     * returned only if that call returns.
     */
    public static char[] readFile(String file)
    {
        try
        {
            return new String(ToolUtilities.readFile(file)).toCharArray();
        } catch (IOException exp)
        {
            ToolUtilities.throwRuntimeException(exp);
            return null;
        }
    }

    /**
     * ECJ compiler that puts LvParser in place of the stock parser and keeps the list of unit
     * declarations built for the last compile, which the query methods walk afterwards.
     */
    public static class LvCompiler extends org.eclipse.jdt.internal.compiler.Compiler
    {
        /**
         * Unit declarations captured right after parsing. compile sets it to null when asked to
         * clear, after which getCompilationUnits falls back to the parser's current unit.
         */
        List<CompilationUnitDeclaration> lstUnitsToProcess = null;

        /**
         * Builds CompilerOptions from a plain settings map. parseLiteralExpressionsAsConstants
         * goes into those options and is read again by initializeParser.
         */
        public LvCompiler(INameEnvironment environment, IErrorHandlingPolicy policy, Map settings,
                final ICompilerRequestor requestor, IProblemFactory problemFactory,
                boolean parseLiteralExpressionsAsConstants)
        {
            this(environment, policy, new CompilerOptions(settings, parseLiteralExpressionsAsConstants), requestor,
                    problemFactory, null /* no custom printwriter */, null /* no custom compilation progress */);
        }

        /**
         * The out and progress arguments are not passed on; only the first five arguments reach
         * the superclass.
         */
        public LvCompiler(INameEnvironment environment, IErrorHandlingPolicy policy, CompilerOptions options,
                final ICompilerRequestor requestor, IProblemFactory problemFactory, PrintWriter out,
                CompilationProgress progress)
        {
            super(environment, policy, options, requestor, problemFactory);
        }

        /**
         * The ECJ Compiler calls this when it sets up its parser, so every parse goes through
         * LvParser. getParser casts back to that type, and the queries use its AST stack and
         * local-variable lookup.
         */
        @Override
        public void initializeParser()
        {
            this.parser = new LvParser(this.problemReporter, this.options.parseLiteralExpressionsAsConstants);
        }

        /**
         * The superclass fills unitsToProcess while parsing the sources. Copying the array into a
         * list right after keeps the declarations reachable through lstUnitsToProcess for the
         * later tree walks.
         */
        @Override
        protected void beginToCompile(ICompilationUnit[] sourceUnits)
        {
            super.beginToCompile(sourceUnits);
            lstUnitsToProcess = ToolUtilities.array2List(unitsToProcess);

        }
    }

    /**
     * Compiler requestor that gathers one CompilationResult per source file, plus the imports of
     * each compiled unit in an ImportRelationCache. importResults merges the results of several
     * compiles into one.
     */
    public static class LvCompileResult implements ICompilerRequestor, Serializable
    {
        LvJavac _lvJavac = null;
        /**
         * Keyed by the file name with one leading slash and one leading backslash removed. The
         * TreeMap keeps iteration in name order, which getOneResult and saveClassFile follow.
         */
        Map<String, CompilationResult> _results = new TreeMap<String, CompilationResult>();
        ImportRelationCache _impCache = new ImportRelationCache();
        /**
         * Merged by importResults and cleared by reset. hasError works from the stored results,
         * not from these flags.
         */
        boolean _hasError = false;
        boolean _hasWarn = false;

        public LvCompileResult()
        {
        }

        /**
         * Starts a new result map and clears both flags; the import cache is kept.
         */
        public void reset()
        {
            this._results = new TreeMap<String, CompilationResult>();
            this._hasError = false;
            this._hasWarn = false;
        }

        public Map<String, CompilationResult> getResults()
        {
            return _results;
        }

        /**
         * Adds the other result's entries, replacing any with the same file key. It also merges
         * the other import cache and ORs the flags.
         */
        public void importResults(LvCompileResult rss)
        {
            this._results.putAll(rss.getResults());
            this.getImportCache().importOther(rss.getImportCache());
            _hasError = _hasError || rss._hasError;
            _hasWarn = _hasWarn || rss._hasWarn;
        }

        /**
         * Null is ignored; entries with an existing key are overwritten.
         */
        public void addResults(Map<String, CompilationResult> rss)
        {
            if (rss == null)
            {
                return;
            }
            _results.putAll(rss);
        }

        /**
         * First entry in file-name order, or null when there are no results.
         */
        public CompilationResult getOneResult()
        {
            if (ToolUtilities.isObjectEmpty(_results))
            {
                return null;
            }
            return _results.values().iterator().next();
        }

        /**
         * True as soon as any stored result has a non-empty error array. Warnings never count.
         */
        public boolean hasError()
        {
            if (_results == null)
            {
                return false;
            }
            for (CompilationResult rs : _results.values())
            {
                if (!ToolUtilities.isObjectEmpty(rs.getErrors()))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Maps each file key to its error array and leaves out files without errors. An empty map
         * means no errors; null is returned only when the map itself is null.
         */
        public Map<String, CategorizedProblem[]> getAllErrors()
        {
            if (_results == null)
            {
                return null;
            }
            Map<String, CategorizedProblem[]> mapError = new HashMap<String, CategorizedProblem[]>();
            for (Map.Entry<String, CompilationResult> ent : _results.entrySet())
            {
                if (!ToolUtilities.isObjectEmpty(ent.getValue().getErrors()))
                {
                    mapError.put(ent.getKey(), ent.getValue().getErrors());
                }
            }
            return mapError;
        }
        /**
         * Called by the compiler for each finished unit. For example, "/com/a/B.java" is stored as
         * "com/a/B.java". The slash check runs before the backslash check, so a name starting with
         * both loses both. A second result for the same file replaces the first.
         */
        @Override
        public void acceptResult(CompilationResult result)
        {
            if (result == null)
            {
                return;
            }
            String sFile = new String(result.getFileName());
            if (sFile.startsWith("/"))
            {
                sFile = sFile.substring(1);
            }
            if (sFile.startsWith("\\"))
            {
                sFile = sFile.substring(1);
            }
            _results.put(sFile, result);
        }

        public LvJavac getLvJavac()
        {
            return _lvJavac;
        }

        public ImportRelationCache getImportCache()
        {
            return _impCache;
        }

        /**
         * Records the imports of every kept unit under its dotted class name; for example, file
         * "com/a/B.java" is recorded as "com.a.B". compile calls this right after compiling and
         * passes the compiler's kept unit list. Units whose getCompilationUnitDeclaration is null
         * are skipped.
         */
        protected void analysImportRelation(List<CompilationUnitDeclaration> lstUnits)
        {
            if (lstUnits == null)
            {
                return;
            }
            for (CompilationUnitDeclaration unit : lstUnits)
            {
                if (unit.getCompilationUnitDeclaration() == null)
                {
                    continue;
                }
                String sClass = LvJavac
                        .getMainClassFromFileName(new String(unit.getFileName()));
                _impCache.addClassImports(sClass, unit.getCompilationUnitDeclaration().imports);
            }
        }

        /**
         * Flattens the errors and warnings of all files into one list. Files without problems add
         * nothing.
         */
        public List<CategorizedProblem> getAllProblems()
        {
            List<CategorizedProblem> lstPros = new ArrayList<CategorizedProblem>();
            for (CompilationResult rs : this.getResults().values())
            {
                if (rs.getAllProblems() == null)
                {
                    continue;
                }
                lstPros.addAll(ToolUtilities.array2List(rs.getAllProblems()));
            }
            return lstPros;
        }

        /**
         * unitName must be the normalized key stored by acceptResult. Returns null when that file
         * has no result.
         */
        public List<CategorizedProblem> getProblems(String unitName)
        {
            if (this.getResults() == null)
            {
                return null;
            }
            CompilationResult rs = this.getResults().get(unitName);

            if (rs != null)
            {
                return ToolUtilities.array2List(rs.getAllProblems());
            }
            return null;
        }

        /**
         * Writes the class files of every stored result under distPath, without a
         * SourceDebugExtension attribute.
         */
        public void saveClassFile(String distPath) throws IOException
        {
            if (this.getResults() == null)
            {
                return;
            }
            for (CompilationResult rs : this.getResults().values())
            {
                LvJavac.saveClassFile(distPath, rs);
            }
        }

        /**
         * Same effect as putAll: the given entries overwrite results with the same key, and the
         * others stay.
         */
        public void replacePartResult(Map<String, CompilationResult> rs)
        {
            for (Map.Entry<String, CompilationResult> en : rs.entrySet())
            {
                _results.put(en.getKey(), en.getValue());
            }
        }

        /**
         * Drops the import cache; getImportCache returns null afterwards.
         */
        public void clearImportRealtion()
        {
            _impCache = null;
        }
    }

    /**
     * Compiles and then releases the kept unit list, so later queries see only the parser's
     * current unit.
     */
    public synchronized LvCompileResult compile(List<ICompilationUnit> units) throws IOException
    {
        return compile(true, units);
    }

    public synchronized LvCompileResult compile(boolean isClearCompiledUnits,
            List<ICompilationUnit> units) throws IOException
    {
        return compile(isClearCompiledUnits, ToolUtilities.list2Array(units,
                ICompilationUnit.class));
    }

    public synchronized LvCompileResult compile(final ICompilationUnit... units)
            throws IOException
    {
        return compile(true, units);
    }

    /**
     * Compiles the given units in one pass and returns a new LvCompileResult, which is also kept
     * in _result. Each call builds a fresh name environment, settings map and compiler, so option
     * fields changed between calls take effect on the next compile. The method is synchronized on
     * this instance because it replaces _compiler and _result, which the query methods read
     * without locking.
     */
    public synchronized LvCompileResult compile(boolean isClearCompiledUnits,
            final ICompilationUnit... units) throws IOException
    {
        // Cleared first, so that if building the compiler fails, no compiler from an earlier
        // compile is left for the queries.
        _compiler = null;
        INameEnvironment env = new LvNameEnvironment(units);

        // The all-problems policy lets compilation continue past errors, so broken code still
        // yields trees and bindings for the queries.
        IErrorHandlingPolicy policy = DefaultErrorHandlingPolicies.proceedWithAllProblems();

        // Fixed options: line number and source file attributes, method parameter names, doc
        // comments, annotation processing and unused locals are kept, and deprecation is not
        // reported.
        Map settings = new HashMap();
        settings.put(CompilerOptions.OPTION_LineNumberAttribute, CompilerOptions.GENERATE);
        settings.put(CompilerOptions.OPTION_SourceFileAttribute, CompilerOptions.GENERATE);
        settings.put(CompilerOptions.OPTION_ReportDeprecation, CompilerOptions.IGNORE);
        settings.put(CompilerOptions.OPTION_MethodParametersAttribute, CompilerOptions.GENERATE);
        settings.put(CompilerOptions.OPTION_DocCommentSupport, CompilerOptions.ENABLED);
        settings.put(CompilerOptions.OPTION_Process_Annotations, CompilerOptions.ENABLED);
        settings.put(CompilerOptions.OPTION_PreserveUnusedLocal, CompilerOptions.PRESERVE);

        if (optEncode != null)
        {
            settings.put(CompilerOptions.OPTION_Encoding, optEncode);
        }
        if (optIsClassDebugInfo)
        {
            settings.put(CompilerOptions.OPTION_LocalVariableAttribute, CompilerOptions.GENERATE);
        }
        if (optIsGenerateClass)
        {
            settings.put(CompilerOptions.OPTION_GenerateClassFiles, CompilerOptions.ENABLED);
        }
        else
        {
            settings.put(CompilerOptions.OPTION_GenerateClassFiles, CompilerOptions.DISABLED);
        }
        // Only the source level is set here. Compliance is set in the target branch, and only for
        // targets 1.5 to 1.8. With the defaults, "1.8" gives source, target and compliance 1.8.
        if (optSrcJDK != null)
        {

            if (optSrcJDK.equals("1.1"))
            {
                settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_1);
            }
            else if (optSrcJDK.equals("1.2"))
            {
                settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_2);
            }
            else if (optSrcJDK.equals("1.3"))
            {
                settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_3);
            }
            else if (optSrcJDK.equals("1.4"))
            {
                settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_4);
            }
            else if (optSrcJDK.equals("1.5"))
            {
                settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_5);
            }
            else if (optSrcJDK.equals("1.6"))
            {
                settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_6);
            }
            else if (optSrcJDK.equals("1.7"))
            {
                settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_7);
            } else if (optSrcJDK.equals("1.8"))
            {
                settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_8);
            }
            else
            {
                // An unrecognized string such as "9" falls back to source 1.5 after a warning; a
                // null source also means 1.5.
                ToolUtilities.warning("Unknown source VM " + optSrcJDK + " ignored.");
                settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_5);
            }
        }
        else
        {
            settings.put(CompilerOptions.OPTION_Source, CompilerOptions.VERSION_1_5);
        }

        if (optDstJDK != null)
        {
            if (optDstJDK.equals("1.1"))
            {
                settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_1);
            }
            else if (optDstJDK.equals("1.2"))
            {
                settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_2);
            }
            else if (optDstJDK.equals("1.3"))
            {
                settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_3);
            }
            else if (optDstJDK.equals("1.4"))
            {
                settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_4);
            }
            else if (optDstJDK.equals("1.5"))
            {
                // From 1.5 upward, the compliance level follows the target. For 1.1 to 1.4,
                // compliance stays at the compiler default.
                settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_5);
                settings.put(CompilerOptions.OPTION_Compliance, CompilerOptions.VERSION_1_5);
            }
            else if (optDstJDK.equals("1.6"))
            {
                settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_6);
                settings.put(CompilerOptions.OPTION_Compliance, CompilerOptions.VERSION_1_6);
            }
            else if (optDstJDK.equals("1.7"))
            {
                settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_7);
                settings.put(CompilerOptions.OPTION_Compliance, CompilerOptions.VERSION_1_7);
            } else if (optDstJDK.equals("1.8"))
            {
                settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_8);
                settings.put(CompilerOptions.OPTION_Compliance, CompilerOptions.VERSION_1_8);
            }
            else
            {
                // An unrecognized target sets only target 1.5 and leaves compliance unset. A null
                // target, in contrast, sets both to 1.5.
                ToolUtilities.warning("Unknown target VM " + optDstJDK + " ignored.");
                settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_5);
            }
        }
        else
        {
            settings.put(CompilerOptions.OPTION_TargetPlatform, CompilerOptions.VERSION_1_5);
            settings.put(CompilerOptions.OPTION_Compliance, CompilerOptions.VERSION_1_5);
        }

        // Problem messages are produced in the JVM's default locale.
        DefaultProblemFactory problemFactory = new DefaultProblemFactory(Locale.getDefault());
        // Each call creates a new result, so results from earlier compiles are never added to.
        // _lvJavac is set before compiling, so getLvJavac returns this instance.
        _result = new LvCompileResult();
        // The map-based constructor turns settings into CompilerOptions and passes true for
        // parsing literal expressions as constants. The result object is the requestor that
        // receives each CompilationResult.
        _compiler = new LvCompiler(env, policy, settings, _result, problemFactory, true);
        _result._lvJavac = this;
        _compiler.compile(units);
        // Import relations come from the kept units, which must still be present here, so this
        // call runs before the optional clearing below.
        _result.analysImportRelation(_compiler.lstUnitsToProcess);
        // Clearing drops the kept list; getCompilationUnits then returns only the parser's last
        // parsed unit.
        if (isClearCompiledUnits)
        {
            _compiler.lstUnitsToProcess = null;
        }

        return _result;
    }

    /**
     * Result of the latest compile; createClassLoader reads its class files.
     */
    LvCompileResult _result = null;

    /**
     * Names of JDT AST and binding fields, read reflectively through ToolUtilities.getFieldValue.
     * Each must match the field name in the ECJ classes. Several constants share one string
     * (condition, action, receiver, arguments), so they read the same field.
     */
    public static final String key_declarationSourceStart = "declarationSourceStart";
    public static final String key_declarationSourceEnd = "declarationSourceEnd";
    public static final String key_declaration = "declaration";
    public static final String key_declaringClass = "declaringClass";
    public static final String key_compoundName = "compoundName";
    public static final String key_sourceStart = "sourceStart";
    public static final String key_sourceEnd = "sourceEnd";

    public static final String key_type = "type";
    public static final String key_resolvedType = "resolvedType";
    public static final String key_binding = "binding";
    public static final String key_tokens = "tokens";
    public static final String key_scope = "scope";

    public static final String key_targetType = "targetType";
    public static final String key_actualReceiverType = "actualReceiverType";

    public static final String key_name = "name";
    public static final String key_fields = "fields";
    public static final String key_receiver = "receiver";
    public static final String key_methods = "methods";
    public static final String key_method_return = "returnType";
    public static final String key_memberTypes = "memberTypes";
    public static final String key_statements = "statements";
    public static final String key_statement = "statement";
    public static final String key_arguments = "arguments";
    public static final String key_expressions = "expressions";
    public static final String key_expression = "expression";
    public static final String key_synch_block = "block";
    public static final String key_typeArguments = "typeArguments";
    public static final String key_assignLhs = "lhs";
    public static final String key_left = "left";
    public static final String key_right = "right";

    public static final String key_initialization = "initialization";
    public static final String key_tryBlock = "tryBlock";
    public static final String key_catchBlocks = "catchBlocks";
    public static final String key_catchArguments = "catchArguments";
    public static final String key_finallyBlock = "finallyBlock";

    public static final String key_for_initializations = "initializations";
    public static final String key_for_condition = "condition";
    public static final String key_for_increments = "increments";
    public static final String key_for_action = "action";

    public static final String key_array_dimensions = "dimensions";
    public static final String key_array_initializer = "initializer";

    public static final String key_while_condition = "condition";
    public static final String key_while_action = "action";

    public static final String key_if_condition = "condition";
    public static final String key_if_thenStatement = "thenStatement";
    public static final String key_if_elseStatement = "elseStatement";

    public static final String key_exception = "exception";

    public static final String key_annotations = "annotations";
    public static final String key_memberValue = "memberValue";

    public static final String key_qualifiedAlloation_anonymousType = "anonymousType";
    public static final String key_qualifiedAlloation_enclosingInstance = "enclosingInstance";

    public static final String key_MessageSend_receiver = "receiver";
    public static final String key_MessageSend_arguments = "arguments";

    public static final String key_constructorCall = "constructorCall";

    /**
     * Display and filter name for initializer blocks, which have no name of their own.
     */
    public static final String Intializer_Name = "{...}";
    /**
     * Class file attribute name under which saveClassFile stores a source key.
     */
    public static final String FLAG_SourceDebugExtension = "SourceDebugExtension";

    /**************************************************************************************************/

    public static boolean isImportSingleClass(ImportReference importRef)
    {
        return (importRef.bits & ASTNode.OnDemand) == 0;
    }

    /**
     * Joins the package segments with dots, then appends the file's base name without extension:
     * package {com, a} and file "x/B.java" give "com.a.B". The class name comes from the file
     * name, not from the types declared in the unit.
     */
    public static String getFullClassName(CompilationResult result)
    {
        StringBuffer fullClassName = new StringBuffer();
        if (result.packageName != null)
        {
            for (char[] pk : result.packageName)
            {
                fullClassName.append(new String(pk)).append(".");
            }
        }
        String pureFile = ToolUtilities.getPureFileName(new String(result.getFileName()));
        fullClassName.append(ToolUtilities.getFileNameWithoutExt(pureFile));
        return fullClassName.toString();
    }

    /**
     * Turns a unit file name into a dotted name. It drops the text from the last dot, removes one
     * leading slash and one leading backslash, then maps both separators to dots, so
     * "/com/a/B.java" gives "com.a.B". Null stays null.
     */
    public static String getMainClassFromFileName(String unitFileName)
    {
        if (unitFileName == null)
        {
            return null;
        }
        int pos = unitFileName.lastIndexOf(".");
        if (pos >= 0)
        {
            unitFileName = unitFileName.substring(0, pos);
        }
        if (unitFileName.startsWith("/"))
        {
            unitFileName = unitFileName.substring(1);
        }
        if (unitFileName.startsWith("\\"))
        {
            unitFileName = unitFileName.substring(1);
        }
        String fileClass = unitFileName.replace('/', '.');
        fileClass = fileClass.replace('\\', '.');
        return fileClass;
    }

    /**
     * Maps dots to slashes and appends ".java", so "com.a.B" gives the source path "com/a/B.java".
     */
    public static String getClassFilePath(String fullClassName)
    {
        String path = ToolUtilities.replaceAll(fullClassName, ".", "/");
        return path + ".java";
    }

    /**
     * Null before the first compile.
     */
    public org.eclipse.jdt.internal.compiler.Compiler getRealCompiler()
    {
        return _compiler;
    }

    public boolean hasImport(Class clazz)
    {
        return hasImport(clazz.getName());
    }

    public boolean hasImport(ClassNameInfo classInfo)
    {
        return hasImport(classInfo.getClassFullName());
    }

    /**
     * Answers whether a class is usable by simple name in the first unit. A null import array
     * gives false at once, even for the unit's own package. A class in the unit's package counts
     * as imported. Otherwise a single import must equal the full name, or an on-demand import must
     * equal its package plus ".*", as "java.util.*" does for "java.util.List". Classes of
     * java.lang get no special case.
     */
    public boolean hasImport(String fullClassName)
    {
        ImportReference[] imports = getImports();
        if (imports == null)
        {
            return false;
        }
        // Package text of the unit, "" when there is no package, compared with the class's
        // package, which is "" for an unqualified name.
        String currPkg = ToolUtilities.getString(getPackageName(), "");
        String pkg = getPackageFromFullClass(fullClassName);
        if (ToolUtilities.isStringEqual(currPkg, pkg))
        {
            return true;
        }
        if (ToolUtilities.isObjectEmpty(imports))
        {
            return false;
        }
        for (ImportReference im : imports)
        {
            if (isImportSingleClass(im))
            {
                if (ToolUtilities.isStringEqual(fullClassName, im.toString()))
                {
                    return true;
                }
            }
            else
            {
                if (ToolUtilities.isStringEqual(im.toString(),
                        getPackageFromFullClass(fullClassName) + ".*"))
                {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 获取最后的import语句结束位置,如果没有,获取Package结束位置
     * 
     * @return
     */
    public int getLastImportPosition()
    {
        int iEndOfImports = 0;
        if (getParser() != null)
        {
            ImportReference pkgRef = getCurrentPackage();
            if (pkgRef != null)
            {
                iEndOfImports = Math.max(iEndOfImports, pkgRef.sourceEnd());
            }
        }
        ImportReference[] imports = getImports();
        if (imports == null)
        {
            return iEndOfImports;
        }
        if (!ToolUtilities.isObjectEmpty(imports))
        {
            for (ImportReference im : imports)
            {
                iEndOfImports = Math.max(iEndOfImports, im.sourceEnd());
            }
        }
        return iEndOfImports;
    }

    /**
     * Returns an IntRange whose start is the first occurrence of "package" and whose second value
     * is 0. Returns null when the word is missing or the scan of the text before it rejects that
     * occurrence. This works on raw text, without parsing.
     */
    public static IntRange searchPacakgeDeclation(String code)
    {
        int start = code.indexOf("package");
        if (start < 0)
        {
            return null;
        }
        // text before the keyword must not contain lowercase code
        for (int i = 0; i < start; i++)
        {
            char c;
            c = code.charAt(i);
            if (code.charAt(i) > 'a')
            {
                return null;
            }
        }
        return new IntRange(start, 0);
    }

    /**
     * Prefers the list kept by the compiler. After that list is cleared, it returns a one-element
     * list with the parser's current unit. With no compiler or unit it returns an empty list,
     * never null.
     */
    public List<CompilationUnitDeclaration> getCompilationUnits()
    {
        if (_compiler != null && _compiler.lstUnitsToProcess != null)
        {
            return _compiler.lstUnitsToProcess;
        }
        else if (_compiler != null && _compiler.parser != null && _compiler.parser.compilationUnit != null)
        {
            List<CompilationUnitDeclaration> lstUnits = new ArrayList<CompilationUnitDeclaration>();
            lstUnits.add(_compiler.parser.compilationUnit);
            return lstUnits;
        }
        return new ArrayList<CompilationUnitDeclaration>();
    }

    /**
     * First unit, or null. The import, package and main-class queries use only this unit, so with
     * several units they describe the first kept one.
     */
    public CompilationUnitDeclaration getOneCompilationUnit()
    {
        List<CompilationUnitDeclaration> lst = getCompilationUnits();
        if (ToolUtilities.isObjectEmpty(lst))
        {
            return null;
        }
        return lst.get(0);
    }

    /**
     * Fills lstTree with the nodes from a top-level import or type down to the innermost node
     * containing pos, and returns true once a top-level node contains it. The parser's AST stack
     * entries are tried only when no unit matches. In that case every entry is walked, so several
     * paths can be appended to the same list.
     */
    public boolean analyseSyntaxTree(int pos, List lstTree)
    {
        List<CompilationUnitDeclaration> lstUnits = getCompilationUnits();
        for (CompilationUnitDeclaration unit : lstUnits)
        {
            ImportReference[] imps = unit.imports;
            if (imps != null)
            {
                for (ImportReference imp : imps)
                {
                    if (analyseSyntaxTree(imp, pos, lstTree))
                    {
                        return true;
                    }
                }
            }
            TypeDeclaration[] types = unit.types;

            if (types != null)
            {
                for (TypeDeclaration childType : types)
                {
                    if (analyseSyntaxTree(childType, pos, lstTree))
                    {
                        return true;
                    }
                }
            }
        }
        LvParser parser = getParser();

        if (parser != null && parser.getAstStack() != null)
        {
            boolean blFound = false;
            for (ASTNode anonyDefine : parser.getAstStack())
            {
                if (analyseSyntaxTree(anonyDefine, pos, lstTree))
                {
                    blFound = true;
                }
            }
            if (blFound)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * If node spans pos, appends it and descends through each child field named by the key_
     * constants. The path therefore ends at the innermost node, which getSyntaxObjectAt takes as
     * the last element. Returns true whenever node itself contains pos, whether or not a child
     * did, and tries every key even after a child matched. Example: an offset inside a call in a
     * method body yields TypeDeclaration, MethodDeclaration, then the statements down to the
     * MessageSend.
     */
    public boolean analyseSyntaxTree(ASTNode node, int pos, List lstTree)
    {
        if (isInRange(node, pos))
        {
            lstTree.add(node);
            // For a return statement, only its expression is searched.
            if (node instanceof ReturnStatement)
            {
                if (analyseSyntaxTreeInStatement(node, pos, lstTree, key_expression))
                {
                    return true;
                }
            }
            else
            {
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_annotations);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_memberValue);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_arguments);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_statements);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_expressions);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_expression);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_fields);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_methods);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_memberTypes);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_left);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_right);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_initialization);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_tryBlock);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_catchBlocks);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_catchArguments);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_finallyBlock);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_assignLhs);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_for_initializations);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_for_condition);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_for_increments);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_for_action);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_array_dimensions);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_array_initializer);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_while_condition);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_if_elseStatement);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_if_thenStatement);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_qualifiedAlloation_anonymousType);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_qualifiedAlloation_enclosingInstance);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_MessageSend_receiver);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_MessageSend_arguments);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_synch_block);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_statement);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_exception);
                analyseSyntaxTreeInStatement(node, pos, lstTree, key_constructorCall);
            }
            return true;
        }
        return false;
    }
    
    
    /**
     * Same walk as analyseSyntaxTreeInStatement, but accepts any Object as the parent.
     */
    public boolean analyseScopeTreeInStatement(Object stat, int pos, List lstTree, String subStateName)
    {
        Object sub = ToolUtilities.getFieldValue(stat, subStateName);
        if (sub == null)
        {
            return false;
        }
        if (sub instanceof Block)
        {
            if (isInRange(sub, pos))
            {
                lstTree.add(sub);
            }
            Object sts = ToolUtilities.getFieldValue(sub, key_statements);
            if ((sts != null) && (sts instanceof Statement[]))
            {
                Object[] stats = (Object[]) sts;
                for (Object st : stats)
                {
                    if (st instanceof ASTNode)
                    {
                        if (analyseSyntaxTree((ASTNode) st, pos, lstTree))
                        {
                            return true;
                        }
                    }
                }
            }

        }
        else if (sub instanceof Object[])
        {
            Object[] subs = (Object[]) sub;
            for (Object st : subs)
            {
                if (st instanceof ASTNode)
                {
                    if (analyseSyntaxTree((ASTNode) st, pos, lstTree))
                    {
                        return true;
                    }
                }
            }
        }
        else
        {
            if (sub instanceof ASTNode)
            {
                if (analyseSyntaxTree((ASTNode) sub, pos, lstTree))
                {
                    return true;
                }
            }
        }
        return false;
    }
    

    /**
     * Reads one child field and descends into it. A Block is appended itself when it spans pos,
     * and then its statements are walked. Each ASTNode element of an array is walked, and a single
     * ASTNode is walked directly. Returns true at the first child containing pos, and false if the
     * field is null or nothing matched.
     */
    public boolean analyseSyntaxTreeInStatement(ASTNode stat, int pos, List lstTree,
            String subStateName)
    {
        Object sub = ToolUtilities.getFieldValue(stat, subStateName);
        if (sub == null)
        {
            return false;
        }
        // Only a Block's statements are followed, not its other fields.
        if (sub instanceof Block)
        {
            if (isInRange(sub, pos))
            {
                lstTree.add(sub);
            }
            Object sts = ToolUtilities.getFieldValue(sub, key_statements);
            if ((sts != null) && (sts instanceof Statement[]))
            {
                Object[] stats = (Object[]) sts;
                for (Object st : stats)
                {
                    if (st instanceof ASTNode)
                    {
                        if ((analyseSyntaxTree((ASTNode) st, pos, lstTree)))
                        {
                            return true;
                        }
                    }
                }
            }

        }
        else if (sub instanceof Object[])
        {
            Object[] subs = (Object[]) sub;
            for (Object st : subs)
            {
                if (st instanceof ASTNode)
                {
                    if (analyseSyntaxTree((ASTNode) st, pos, lstTree))
                    {
                        return true;
                    }
                }
            }
        }
        else
        {
            if (sub instanceof ASTNode)
            {
                if (analyseSyntaxTree((ASTNode) sub, pos, lstTree))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whole path from the top-level node to the innermost one; empty when nothing contains pos.
     */
    public List getSyntaxObjects(int pos)
    {
        List lst = new ArrayList();
        analyseSyntaxTree(pos, lst);
        return lst;
    }

    /**
     * Innermost node at pos, which is the last element of the path, or null.
     */
    public Object getSyntaxObjectAt(int pos)
    {
        List lst = new ArrayList();
        analyseSyntaxTree(pos, lst);
        if (ToolUtilities.isObjectEmpty(lst))
        {
            return null;
        }
        Object lastToken = lst.get(lst.size() - 1);
        return lastToken;
    }

    /**
     * Skips the innermost node and scans outward for the nearest MethodDeclaration.
     * ConstructorDeclaration is a different class, so constructors are not returned. Needs a path
     * of at least two nodes.
     */
    public Object getParentMethodSyntaxAt(int pos)
    {
        List lst = new ArrayList();
        analyseSyntaxTree(pos, lst);
        if (ToolUtilities.getObjectSize(lst) <= 1)
        {
            return null;
        }
        for (int idx = lst.size() - 2; idx >= 0; idx--)
        {
            Object p = lst.get(idx);
            if (p instanceof MethodDeclaration)
            {
                return p;
            }
        }
        return null;
    }

    /**
     * Same as getSyntaxClassAt(int), but appends the path to the caller's list so the caller can
     * inspect it. Resolution starts from the innermost node.
     */
    public Object getSyntaxClassAt(List stack, int pos)
    {
        analyseSyntaxTree(pos, stack);
        if (ToolUtilities.isObjectEmpty(stack))
        {
            return null;
        }
        Object lastToken = stack.get(stack.size() - 1);
        if (lastToken != null && lastToken instanceof ASTNode)
        {
            return getBindingOfAstnode((ASTNode) lastToken, stack, pos);
        }
        return null;
    }

    public Object getSyntaxClassAt(int pos)
    {
        List stack = new ArrayList();
        analyseSyntaxTree(pos, stack);
        if (ToolUtilities.isObjectEmpty(stack))
        {
            return null;
        }
        Object lastToken = stack.get(stack.size() - 1);
        if (lastToken != null && lastToken instanceof ASTNode)
        {
            return getBindingOfAstnode((ASTNode) lastToken, stack, pos);
        }
        return null;
    }

    /**
     * Finds what a node refers to, as a binding or a declaration node. A this reference gives the
     * nearest enclosing TypeDeclaration on the path. For a node with a problem binding or missing
     * type, it tries, depending on the kind, a by-name search, the node's own binding, a qualified
     * name search, a receiver spanning pos, or an assignment's left side. It then takes
     * resolvedType, then the result of resolving the node's type field, and finally
     * findMatchestClass on the node and on its type.
     */
    public Object getBindingOfAstnode(ASTNode astNode, List stack, int pos)
    {
        if (astNode instanceof ThisReference)
        {
            for (int i = stack.size() - 1; i >= 0; i--)
            {
                Object o = stack.get(i);
                if (o instanceof TypeDeclaration)
                {
                    return (TypeDeclaration) o;
                }
            }
        }
        Object type = ToolUtilities.getFieldValue(astNode, key_type);
        Object rsvType = ToolUtilities.getFieldValue(astNode, key_resolvedType);
        if (isProblemSymbol(astNode))
        {
            if (type instanceof SingleTypeReference)
            {
                // The simple type name is looked up in scope, excluding the reference itself. A
                // found AST node, such as a local declaration's type, is resolved again.
                type = findMatchestClassByName(((SingleTypeReference) type).token, stack, pos,
                        type);
                if (type instanceof ASTNode)
                {
                    return getBindingOfAstnode((ASTNode) type, stack, pos);
                }
                return type;
            }
            else if (astNode instanceof SingleNameReference)
            {
                Object bind = ToolUtilities.getFieldValue(astNode, key_binding);
                if (bind != null)
                {
                    if (bind instanceof ProblemBinding)
                    {
                        // A problem binding still carries the name written in the source, so that
                        // name is searched in scope instead.
                        return findMatchestClassByName(((ProblemBinding) bind).name, stack, pos,
                                bind);
                    }
                    return bind;
                }
            }
            else if (type instanceof QualifiedTypeReference)
            {
                Object o = findMatchestClass(type, stack, pos);
                if (o != null)
                {
                    return o;
                }
            }
            else if (ToolUtilities.getFieldValue(astNode, key_receiver) != null)
            {
                Object rcv = ToolUtilities.getFieldValue(astNode, key_receiver);
                if (isInRange(rcv, pos))
                {
                    return rcv;
                }
            }
            else if (astNode instanceof Assignment)
            {
                Expression left = ((Assignment) astNode).lhs;
                // Only when the left side ends where the whole assignment ends is the left side
                // resolved in its place.
                if (left != null && left.sourceEnd == astNode.sourceEnd)
                {
                    return getBindingOfAstnode(left, stack, pos);
                }

            }
        }

        // If none of the problem branches returned, a resolved type wins over all name-based
        // guesses.
        if (rsvType != null)
        {
            return rsvType;
        }
        // The node's type field, when it is a node, is resolved recursively.
        if (type != null && type instanceof ASTNode)
        {
            rsvType = getBindingOfAstnode((ASTNode) type, stack, pos);
        }
        if (rsvType != null)
        {
            return rsvType;
        }
        if (type == null || rsvType == null)
        {
            Object oo = findMatchestClass(astNode, stack, pos);
            if (oo != null)
            {
                return oo;
            }
            if (type != null)
            {
                oo = findMatchestClass(type, stack, pos);
                if (oo != null)
                {
                    return oo;
                }
            }
        }
        return null;
    }

    /**
     * Decides whether a node or binding needs the name-based fallback. A this reference and a
     * loaded binary type never do. If the object has a Binding in its binding field, that binding
     * decides. Otherwise a missing type field, a missing resolvedType, or a
     * ProblemReferenceBinding as the resolved type counts as a problem, so any object without a
     * type field is treated as a problem symbol.
     */
    public static boolean isProblemSymbol(Object obj)
    {
        if (obj instanceof ThisReference)
        {
            return false;
        }
        if (obj instanceof BinaryTypeBinding && !(obj instanceof MissingTypeBinding))
        {
            return false;
        }
        Object binding = ToolUtilities.getFieldValue(obj, key_binding);
        if (binding != null && binding instanceof Binding)
        {
            return isProblemBinding((Binding) binding);
        }
        Object type = ToolUtilities.getFieldValue(obj, key_type);
        if (type == null)
        {
            return true;
        }
        Object rsvType = ToolUtilities.getFieldValue(obj, key_resolvedType);
        if (rsvType == null)
        {
            return true;
        }
        if (rsvType instanceof ProblemReferenceBinding)
        {
            return true;
        }
        return false;
    }

    public boolean isBinding(Object obj)
    {
        return obj != null && obj instanceof Binding;
    }

    /**
     * True for a non-null Binding that isProblemBinding does not flag.
     */
    public static boolean isValidBinding(Object o)
    {
        return o != null && o instanceof Binding && !isProblemBinding((Binding) o);
    }

    /**
     * Binary types that are not MissingTypeBinding are never problems, and the four Problem
     * binding classes always are. A variable binding is valid only when it has a type that is
     * itself valid. Every other binding counts as valid. The assert fires only when assertions are
     * enabled.
     */
    public static boolean isProblemBinding(Binding binding)
    {
        assert (binding != null);
        if (binding instanceof BinaryTypeBinding && !(binding instanceof MissingTypeBinding))
        {
            return false;
        }
        if (binding instanceof ProblemBinding || binding instanceof ProblemFieldBinding
                || binding instanceof ProblemReferenceBinding || binding instanceof ProblemMethodBinding)
        {
            return true;
        }
        if (binding instanceof VariableBinding)
        {
            TypeBinding typeB = ((VariableBinding) binding).type;
            if (typeB != null && !isProblemBinding(typeB))
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Resolves a possibly dotted name token by token. A valid binding on the object is returned at
     * once. Otherwise the first token is found by name in scope, and each later token must equal
     * getMemberCode of a member of the previous result. For tokens {"list","size"}, the field or
     * local list is found first, then its type's members are searched for one whose code is
     * "size". A method's code includes parentheses, so only fields and other bare names match. A
     * token not found before anything is resolved is skipped, and the next token is tried by name.
     */
    public Object findMatchestClass(Object problemObject, List lstStack, int pos)
    {
        Object binding = ToolUtilities.getFieldValue(problemObject, key_binding);
        if (isBinding(binding) && !isProblemBinding((Binding) binding))
        {
            return binding;
        }
        if (!(problemObject instanceof ASTNode))
        {
            return null;
        }
        ASTNode problemToken = (ASTNode) problemObject;
        char[][] tokens = (char[][]) ToolUtilities.getFieldValue(problemToken, key_tokens);
        if (tokens == null)
        {
            return null;
        }
        Object rsvLastToken = null;
        for (int i = 0; i < tokens.length; i++)
        {
            char[] token = tokens[i];
            if (rsvLastToken != null)
            {
                Object member = null;
                List lstMembers = new ArrayList();
                // Members come from the fields and methods of the previous result's type,
                // including its superclasses and interfaces.
                this.getMemberOf(lstMembers, rsvLastToken, false, true);
                if (lstMembers != null)
                {
                    for (Object mem : lstMembers)
                    {
                        String memName = getMemberCode(mem);
                        if (ToolUtilities.isStringEqual(new String(token), memName))
                        {
                            member = mem;
                            break;
                        }
                    }
                }

                if (member == null)
                {
                    // not found sub member and break searching
                    return null;
                }
                rsvLastToken = member;
            }
            else
            {
                Object obj = findMatchestClassByName(token, lstStack, pos, problemObject);
                if (obj != null)
                {
                    rsvLastToken = obj;
                }
            }
        }
        return rsvLastToken;
    }

    /**
     * Looks up a type by compound name, such as {java, util, List}, in the last compiler's lookup
     * environment. Null tokens give null.
     */
    public Object findMatchestClassByName(char[][] tokens)
    {
        if (tokens == null)
        {
            return null;
        }
        return this._compiler.lookupEnvironment.getType(tokens);
    }

    public Object findMatchestClassByName(char[] name, List lstStack, int pos, Object exclude)
    {
        return findMatchestClassByName(new String(name), lstStack, pos, exclude);
    }

    /**
     * Searches for a declaration named name from the innermost path node outward: first fields,
     * then arguments, then statements by name, or a local declaration whose type prints as name,
     * in which case that type reference is returned. Next, the parser's local-variable lookup is
     * tried. Last, the class query's candidates are resolved through the lookup environment, and
     * the first that resolves wins. exclude keeps the node being resolved from matching itself.
     */
    public Object findMatchestClassByName(String name, List lstStack, int pos, Object exclude)
    {
        for (int i = lstStack.size() - 1; i >= 0; i--)
        {
            Object obj = lstStack.get(i);
            Object[] fields = (Object[]) ToolUtilities.getFieldValue(obj, key_fields);
            if (fields != null)
            {
                for (Object fieldObj : fields)
                {
                    FieldDeclaration field = (FieldDeclaration) fieldObj;
                    if (ToolUtilities.isStringEqual(name, ToolUtilities.getString(field.name, ""))
                            && exclude != field)
                    {
                        return field;
                    }
                }
            }
            Object[] args = (Object[]) ToolUtilities.getFieldValue(obj, key_arguments);
            if (args != null)
            {
                for (Object argO : args)
                {
                    String sName = ToolUtilities.getString(ToolUtilities.getFieldValue(argO, key_name),
                            "");
                    if (ToolUtilities.isStringEqual(sName, name) && exclude != argO)
                    {
                        return argO;
                    }
                }
            }
            Object[] stats = (Object[]) ToolUtilities.getFieldValue(obj, key_statements);
            if (stats != null)
            {
                for (Object stO : stats)
                {
                    String sName = ToolUtilities.getString(ToolUtilities.getFieldValue(stO, key_name),
                            "");
                    if (ToolUtilities.isStringEqual(sName, name) && exclude != stO)
                    {
                        return stO;
                    }
                    if (stO instanceof AbstractVariableDeclaration)
                    {
                        Object type = ToolUtilities.getFieldValue(stO, key_type);
                        if (type != null && ToolUtilities.isStringEqual(type.toString(), name)
                                && exclude != type)
                        {
                            return type;
                        }
                    }
                }
            }
        }
        // For a local the parser recorded under this name, the variable's type reference is
        // returned, not the variable.
        AbstractVariableDeclaration var = this.getParser().findLocalVariable(name);
        if (var != null)
        {
            return var.type;
        }
        List<ClassNameInfo> lstClasses = this.getClassQueryIntf().getClass(name);
        if (!ToolUtilities.isObjectEmpty(lstClasses))
        {
            for (ClassNameInfo clsName : lstClasses)
            {
                Object classRef = this._compiler.lookupEnvironment.getType(string2CompoundChar(
                        clsName.classFullName, "."));
                if (classRef != null)
                {
                    return classRef;
                }
            }
        }
        return null;
    }

    /**
     * Casts the compiler's parser, which initializeParser installs as LvParser; with no compile
     * yet, _compiler is null.
     */
    public LvParser getParser()
    {
        return (LvParser) this._compiler.parser;
    }

    /**
     * Imports of the first kept unit, or null when there is no unit.
     */
    public ImportReference[] getImports()
    {
        CompilationUnitDeclaration unit = this.getOneCompilationUnit();
        if (unit != null)
        {
            return unit.imports;
        }
        return null;
    }

    /**
     * Appends the members of a type, type reference, variable or declaration to lstMembers and
     * returns whether any were added. AST nodes are first replaced by their type or resolved type.
     * Arrays contribute only length. Variable bindings stand for their type, and raw types for
     * their generic type. Fields and methods are read from the object's fields and methods; with
     * isOnlyStatic, only static ones are kept. With needSuper, the superclass and interfaces are
     * walked recursively, so an inherited or overridden member appears once per declaring type.
     */
    public static boolean getMemberOf(List lstMembers, Object objType, boolean isOnlyStatic,
            boolean needSuper)
    {
        if (objType instanceof ASTNode)
        {
            Object type = ToolUtilities.getFieldValue(objType, key_type);
            if (type != null)
            {
                return getMemberOf(lstMembers, type, isOnlyStatic, needSuper);
            }
            type = ToolUtilities.getFieldValue(objType, key_resolvedType);
            if (type != null)
            {
                return getMemberOf(lstMembers, type, isOnlyStatic, needSuper);
            }
        }
        // length is an instance member of arrays, so a static-only listing adds nothing for them.
        if (!isOnlyStatic && objType instanceof ArrayBinding)
        {
            lstMembers.add(ArrayBinding.ArrayLength);
            return true;
        }
        if (objType instanceof VariableBinding)
        {
            objType = ((VariableBinding) objType).type;
        }
        if (objType instanceof RawTypeBinding)
        {
            objType = ((RawTypeBinding) objType).actualType();
        }
        boolean found = false;
        Object[] fields = (Object[]) ToolUtilities.getFieldValue(objType, key_fields);
        if (!ToolUtilities.isObjectEmpty(fields))
        {
            for (Object field : fields)
            {
                // Field declarations without a name are skipped.
                if ((!isOnlyStatic || isMemberStatic(field))
                        && !(field instanceof FieldDeclaration && ((FieldDeclaration) field).name == null))
                {
                    lstMembers.add(field);
                    found = true;
                }
            }
        }
        // don't filter constructor because it may needed.
        Object[] methods = (Object[]) ToolUtilities.getFieldValue(objType, key_methods);
        if (!ToolUtilities.isObjectEmpty(methods))
        {
            for (Object method : methods)
            {
                // The Clinit pseudo method holds static initialization code and is never offered
                // as a member.
                if ((!isOnlyStatic || isMemberStatic(method)) && !(method instanceof Clinit))
                {
                    lstMembers.add(method);
                    found = true;
                }
            }
        }
        // Nothing was found directly, so the object's type field, if any, is tried, as for a
        // binding that wraps its type.
        if (!found && ToolUtilities.getFieldValue(objType, key_type) != null)
        {
            if (getMemberOf(lstMembers, ToolUtilities.getFieldValue(objType, key_type),
                    isOnlyStatic, needSuper))
            {
                found = true;
            }
        }
        if (needSuper)
        {
            // For bindings, errors thrown by superclass() or superInterfaces() are printed, and
            // that branch then yields nothing.
            if (objType instanceof TypeBinding)
            {
                ReferenceBinding refB = null;
                try
                {
                    refB = ((TypeBinding) objType).superclass();
                } catch (Throwable err)
                {
                    err.printStackTrace();
                }
                if (refB != null)
                {
                    if (getMemberOf(lstMembers, refB, isOnlyStatic, needSuper))
                    {
                        found = true;
                    }
                }
                ReferenceBinding[] superIntfs = null;
                try
                {
                    superIntfs = ((TypeBinding) objType).superInterfaces();
                } catch (Throwable err)
                {
                    err.printStackTrace();
                }
                if (!ToolUtilities.isObjectEmpty(superIntfs))
                {
                    for (ReferenceBinding intfBind : superIntfs)
                    {
                        if (getMemberOf(lstMembers, intfBind, isOnlyStatic, needSuper))
                        {
                            found = true;
                        }
                    }
                }
            }
            // 针对初始定义
            if (objType instanceof TypeDeclaration)
            {
                // Source declarations are walked through their superclass and interface
                // references, which recurse through their resolved types.
                if (((TypeDeclaration) objType).superclass != null)
                {
                    if (getMemberOf(lstMembers, ((TypeDeclaration) objType).superclass, isOnlyStatic,
                            needSuper))
                    {
                        found = true;
                    }
                }
                if (!ToolUtilities.isObjectEmpty(((TypeDeclaration) objType).superInterfaces))
                {
                    for (TypeReference intfRef : ((TypeDeclaration) objType).superInterfaces)
                    {
                        if (getMemberOf(lstMembers, intfRef, isOnlyStatic, needSuper))
                        {
                            found = true;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Static check for binding, reflection and declaration members. Constructors and unknown kinds
     * are never static.
     */
    public static boolean isMemberStatic(Object member)
    {
        if (member instanceof FieldBinding)
        {
            return ((FieldBinding) member).isStatic();
        }
        else if (member instanceof Field)
        {
            return Modifier.isStatic(((Field) member).getModifiers());
        }
        else if (member instanceof MethodBinding)
        {
            return ((MethodBinding) member).isStatic();
        }
        else if (member instanceof FieldDeclaration)
        {
            return ((FieldDeclaration) member).isStatic();
        }
        else if (member instanceof MethodDeclaration)
        {
            return ((MethodDeclaration) member).isStatic();
        }
        else if (member instanceof ConstructorDeclaration)
        {
            return false;
        }
        else if (member instanceof Method)
        {
            return Modifier.isStatic(((Method) member).getModifiers());
        }
        else if (member instanceof Constructor)
        {
            return false;
        }
        return false;
    }

    /**
     * Key used to match members by text. Fields and arguments give their name, and initializers
     * give "{...}". Methods give "name(Type1, Type2)" with parameter source names, and
     * constructors the class name with parameters; for a constructor of a local class, the
     * superclass name is used. MethodDeclaration and ConstructorDeclaration are keyed through
     * their bindings, so declarations and call bindings produce the same text, for example
     * "put(Object, Object)". Other objects give their name field or their string form.
     */
    public static String getMemberCode(Object member)
    {
        if (member instanceof FieldBinding)
        {
            return new String(((FieldBinding) member).name);
        }
        else if (member instanceof Field)
        {
            return ((Field) member).getName();
        }
        else if (member instanceof Initializer)
        {
            return Intializer_Name;
        }
        else if (member instanceof Clinit)
        {
            Clinit meth = (Clinit) member;
            StringBuffer buffer = new StringBuffer(20);
            buffer.append(meth.selector);
            buffer.append('(');
            if (meth.arguments != null)
            {
                for (int i = 0, length = meth.arguments.length; i < length; i++)
                {
                    if (i > 0)
                    {
                        buffer.append(", "); //$NON-NLS-1$
                    }
                    buffer.append(meth.arguments[i].name);
                }
            }
            buffer.append(')');
            return buffer.toString();
        }
        else if (member instanceof MethodBinding)
        {
            MethodBinding meth = (MethodBinding) member;
            StringBuffer buffer = new StringBuffer(meth.parameters.length + 20);
            if (meth.isConstructor())
            {
                if (meth.declaringClass instanceof LocalTypeBinding)
                {
                    buffer.append(meth.declaringClass.superclass().sourceName());
                }
                else
                {
                    buffer.append(meth.declaringClass.sourceName());
                }
            }
            else
            {
                buffer.append(meth.selector);
            }
            buffer.append('(');
            // NO_PARAMETERS is the shared empty array, so the identity test skips the loop for
            // parameterless methods.
            if (meth.parameters != Binding.NO_PARAMETERS)
            {
                for (int i = 0, length = meth.parameters.length; i < length; i++)
                {
                    if (i > 0)
                    {
                        buffer.append(", "); //$NON-NLS-1$
                    }
                    buffer.append(meth.parameters[i].sourceName());
                }
            }
            buffer.append(')');
            return buffer.toString();
        }
        else if (member instanceof FieldDeclaration)
        {
            return ToolUtilities.getString(((FieldDeclaration) member).name, "");
        }
        else if (member instanceof Argument)
        {
            return new String(((Argument) member).name);
        }
        else if (member instanceof MethodDeclaration)
        {
            return getMemberCode(((MethodDeclaration) member).binding);
        }
        else if (member instanceof ConstructorDeclaration)
        {
            return getMemberCode(((ConstructorDeclaration) member).binding);
        }
        else if (member instanceof Method)
        {
            return getMethodDesc((Method) member, false, true, false);
        }
        else if (member instanceof Constructor)
        {
            return getConstructorDesc((Constructor) member, true, false);
        }
        else
        {
            String sName = ToolUtilities.getString(ToolUtilities.getFieldValue(member, key_name), "");
            if (!ToolUtilities.isStringEmpty(sName))
            {
                return sName;
            }
        }
        return "" + member;
    }

    /**
     * Completion text for a method. Parameter names are used where the binding has them, otherwise
     * parameter type names, giving "substring(beginIndex, endIndex)" rather than "substring(int,
     * int)". Other members use getMemberCode.
     */
    public static String getMemberAssistCode(Object parentObj, Object member)
    {
        if (member instanceof MethodBinding)
        {
            MethodBinding meth = (MethodBinding) member;
            StringBuffer buffer = new StringBuffer(meth.parameters.length + 20);
            if (meth.isConstructor())
            {
                if (meth.declaringClass instanceof LocalTypeBinding)
                {
                    buffer.append(meth.declaringClass.superclass().sourceName());
                }
                else
                {
                    buffer.append(meth.declaringClass.sourceName());
                }
            }
            else
            {
                buffer.append(meth.selector);
            }
            buffer.append('(');
            if (meth.parameters != Binding.NO_PARAMETERS)
            {
                String[] extParamNames = null;

                for (int i = 0, length = meth.parameters.length; i < length; i++)
                {
                    if (i > 0)
                    {
                        buffer.append(", "); //$NON-NLS-1$
                    }
                    if (meth.parameterNames != null && i < meth.parameterNames.length)
                    {
                        buffer.append(meth.parameterNames[i]);
                    }
                    else
                    {
                        if (extParamNames != null)
                        {
                            buffer.append(extParamNames[i]);
                        }
                        else
                        {
                            buffer.append(meth.parameters[i].sourceName());
                        }
                    }
                }
            }
            buffer.append(')');
            return buffer.toString();
        }
        return getMemberCode(member);
    }

    /**
     * Same as findMatchedMethod, but returns null instead of throwing.
     */
    public static Method tryFindMatchedMethod(Object parentObj, MethodBinding methodBind)
    {
        Method method = null;
        try
        {
            method = findMatchedMethod(parentObj, methodBind);
        } catch (Exception exp)
        {
        }
        return method;
    }

    /**
     * Finds the reflective Method for a binding. The class is parentObj when it is a
     * ReferenceBinding, otherwise the declaring class. It is loaded with Class.forName, so it must
     * be visible to this class's loader. getMethod finds only public methods, inherited ones
     * included. A method with no parameters passes a null array, which getMethod treats as empty.
     */
    public static Method findMatchedMethod(Object parentObj, MethodBinding methodBind) throws ClassNotFoundException, NoSuchMethodException,
            SecurityException
    {
        ReferenceBinding decClass = methodBind.declaringClass;
        if (parentObj != null && parentObj instanceof ReferenceBinding)
        {
            decClass = (ReferenceBinding) parentObj;
        }
        String clsName = compoundChar2String(decClass.compoundName, ".");
        boolean isStatic = methodBind.isStatic();
        Class[] paramClass = null;
        TypeBinding[] paramTypes = methodBind.parameters;
        if (!ToolUtilities.isObjectEmpty(paramTypes))
        {
            paramClass = new Class[paramTypes.length];
            for (int i = 0, len = paramTypes.length; i < len; i++)
            {
                paramClass[i] = toReflectClass(paramTypes[i]);
            }
        }
        Class cls = Class.forName(clsName);
        return cls.getMethod(new String(methodBind.selector), paramClass);
    }

    /**
     * Primitive types are matched by name against the eight primitive classes. Anything else loads
     * the erased constant pool name with slashes turned into dots, so java/lang/String becomes
     * java.lang.String.
     */
    private static Class toReflectClass(TypeBinding type) throws ClassNotFoundException
    {
        if (type.isBaseType())
        {
            String sName = new String(type.sourceName());
            for (Class prim : new Class[] { boolean.class, byte.class, char.class, short.class, int.class,
                    long.class, float.class, double.class })
            {
                if (prim.getName().equals(sName))
                {
                    return prim;
                }
            }
        }
        return Class.forName(new String(type.erasure().constantPoolName()).replace('/', '.'));
    }

    /**
     * Key for filtering members by name. Declarations give their bare name or selector, and
     * bindings their readableName; constructor declarations go through their binding.
     */
    public static String getMemberFilterKey(Object member)
    {
        if (member instanceof FieldDeclaration)
        {
            return ToolUtilities.getString(((FieldDeclaration) member).name, "");
        }
        else if (member instanceof Initializer)
        {
            return Intializer_Name;
        }
        else if (member instanceof Field)
        {
            return ((Field) member).getName();
        }
        else if (member instanceof MethodDeclaration)
        {
            return new String(((MethodDeclaration) member).selector);
        }
        else if (member instanceof ConstructorDeclaration)
        {
            return getMemberFilterKey(((ConstructorDeclaration) member).binding);
        }
        else if (member instanceof Argument)
        {
            return new String(((Argument) member).name);
        }
        else if (member instanceof FieldBinding)
        {
            return new String(((FieldBinding) member).readableName());
        }
        else if (member instanceof MethodBinding)
        {
            return new String(((MethodBinding) member).readableName());
        }
        else
        {
            String sName = ToolUtilities.getString(ToolUtilities.getFieldValue(member, key_name), "");
            if (!ToolUtilities.isStringEmpty(sName))
            {
                return sName;
            }
        }
        return "" + member;
    }

    /**
     * Display text for a member list. Fields read "name : Type - DeclaringClass", and reflection
     * fields use simple names. Binding methods read "name(Type param, ...) : ReturnType -
     * DeclaringClass", with parameter names when known and no return type for constructors.
     * Declared methods show argument types and names and, for MethodDeclaration, the return type.
     * Example: "put(Object key, Object value) : Object - HashMap". Null gives null.
     */
    public static String getMemberReadableName(Object member)
    {
        if (member == null)
        {
            return null;
        }
        if (member instanceof Initializer)
        {
            return Intializer_Name;
        }
        else if (member instanceof FieldBinding)
        {
            FieldBinding field = (FieldBinding) member;
            StringBuffer bf = new StringBuffer();
            bf.append(field.name).append(" : ").append(field.type.sourceName());
            if (field.declaringClass != null)
            {
                bf.append(" - ").append(field.declaringClass.sourceName);
            }
            return bf.toString();
        }
        else if (member instanceof FieldDeclaration)
        {
            FieldDeclaration field = (FieldDeclaration) member;
            StringBuffer bf = new StringBuffer();
            bf.append(ToolUtilities.getString(field.name, "")).append(" : ").append(field.type);
            return bf.toString();
        }
        else if (member instanceof Field)
        {
            Field field = (Field) member;
            StringBuffer bf = new StringBuffer();
            bf.append(field.getName()).append(" : ").append(field.getType().getSimpleName());
            if (field.getDeclaringClass() != null)
            {
                bf.append(" - ").append(field.getDeclaringClass().getSimpleName());
            }
            return bf.toString();
        }
        else if (member instanceof FieldInfo)
        {
            FieldInfo field = (FieldInfo) member;
            StringBuffer bf = new StringBuffer();
            bf.append(field.getName()).append(" : ").append(field.getTypeName());
            return bf.toString();
        }
        else if (member instanceof MethodBinding)
        {
            MethodBinding meth = (MethodBinding) member;
            StringBuffer buffer = new StringBuffer(meth.parameters.length + 20);
            if (meth.isConstructor())
            {
                buffer.append(meth.declaringClass.sourceName());
            }
            else
            {
                buffer.append(meth.selector);
            }
            buffer.append('(');
            if (meth.parameters != Binding.NO_PARAMETERS)
            {
                for (int i = 0, length = meth.parameters.length; i < length; i++)
                {
                    if (i > 0)
                    {
                        buffer.append(", "); //$NON-NLS-1$
                    }
                    buffer.append(meth.parameters[i].sourceName());
                    if (meth.parameterNames != null && i < meth.parameterNames.length)
                    {
                        buffer.append(" ").append(meth.parameterNames[i]);
                    }
                }
            }
            buffer.append(')');
            String sRet = meth.returnType == null ? "" : ToolUtilities.getString(meth.returnType.sourceName(),
                    "");
            if (!meth.isConstructor() && !ToolUtilities.isStringEmpty(sRet))
            {
                buffer.append(" : ").append(sRet);
            }
            buffer.append(" - ").append(meth.declaringClass.sourceName);
            return buffer.toString();
        }
        else if (member instanceof AbstractMethodDeclaration)
        {
            AbstractMethodDeclaration meth = (AbstractMethodDeclaration) member;
            StringBuffer buffer = new StringBuffer();
            buffer.append(meth.selector);
            buffer.append('(');
            if (meth.arguments != null)
            {
                for (int i = 0, length = meth.arguments.length; i < length; i++)
                {
                    if (i > 0)
                    {
                        buffer.append(", "); //$NON-NLS-1$
                    }
                    if (meth.arguments[i].type != null)
                    {
                        buffer.append(meth.arguments[i].type.toString() + " ");
                    }
                    buffer.append(meth.arguments[i].name);
                }
            }
            buffer.append(')');
            if (meth instanceof MethodDeclaration)
            {
                buffer.append(" : ").append(((MethodDeclaration) meth).returnType);
            }

            return buffer.toString();
        }
        else if (member instanceof LocalDeclaration)
        {
            LocalDeclaration decl = (LocalDeclaration) member;
            return new String(decl.name) + " : " + decl.type;
        }
        else if (member instanceof Method)
        {
            return getMethodDesc((Method) member, true, true, true);
        }
        else if (member instanceof Constructor)
        {
            return getConstructorDesc((Constructor) member, true, true);
        }
        return member.toString();
    }

    /**
     * Whether pos lies inside obj's source, both ends inclusive. Clinit and an implicit super()
     * have no source and never match. The declaration range is used when both ends are set and the
     * end exceeds the start. Otherwise annotations use sourceStart to declarationSourceEnd,
     * qualified allocations and expressions also accept positions up to statementEnd, and other
     * nodes use sourceStart to sourceEnd. Example: a method declared from 10 to 80 contains 80 but
     * not 81. Missing fields read as -1.
     */
    public static boolean isInRange(Object obj, int iPos)
    {
        if (obj instanceof Clinit)
        {
            return false;
        }
        if (obj instanceof ExplicitConstructorCall)
        {
            if (((ExplicitConstructorCall) obj).isImplicitSuper())
            {
                return false;
            }
        }
        int declStart = ToolUtilities.getInteger(ToolUtilities.getFieldValue(obj, key_declarationSourceStart),
                -1);
        int declEnd = ToolUtilities.getInteger(ToolUtilities.getFieldValue(obj, key_declarationSourceEnd), -1);
        if (declStart >= 0 && declEnd >= 0 && declEnd > declStart)

        {
            return declStart <= iPos && iPos <= declEnd;
        }
        else if (obj instanceof Annotation)
        {
            Annotation ann = (Annotation) obj;
            return (ann.sourceStart <= iPos && iPos <= ann.declarationSourceEnd)
                    || (ann.sourceStart <= iPos && iPos <= ann.declarationSourceEnd);
        }
        else if (obj instanceof QualifiedAllocationExpression)
        {
            QualifiedAllocationExpression stk = (QualifiedAllocationExpression) obj;
            return (stk.sourceStart <= iPos && iPos <= stk.statementEnd)
                    || (stk.sourceStart <= iPos && iPos <= stk.sourceEnd);
        }
        else if (obj instanceof Statement)
        {
            if (obj instanceof Expression)
            {
                Expression ex = (Expression) obj;
                if (ex.sourceStart <= iPos && iPos <= ex.statementEnd)
                {
                    return true;
                }
            }
            Statement st = (Statement) obj;
            return st.sourceStart <= iPos && iPos <= st.sourceEnd;
        }
        else if (obj instanceof ASTNode)
        {
            ASTNode node = (ASTNode) obj;
            return node.sourceStart <= iPos && iPos <= node.sourceEnd;
        }
        return false;
    }

    /**
     * True only for TypeBinding instances, so declaration nodes and variables do not count.
     */
    public static boolean isTypeOrClass(Object obj)
    {
        if (obj instanceof TypeBinding)
        {
            return true;
        }
        return false;
    }

    public LvClassLoader getClassLoader()
    {
        return this.classLoader;
    }

    public String getOptEncoding()
    {
        return this.optEncode;
    }

    public void setLvClassLoader(LvClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    /**
     * Any loader that is not an LvClassLoader is wrapped as the parent of a new one. The change
     * applies to later type lookups, but classes already held in the static system answer cache
     * keep their cached answers.
     */
    public void setClassLoader(ClassLoader classLoader)
    {
        if (classLoader instanceof LvClassLoader)
        {
            this.setLvClassLoader((LvClassLoader) classLoader);
        }
        else
        {
            this.setLvClassLoader(new LvClassLoader(classLoader));
        }
    }

    public static void saveClassFile(String distPath, CompilationResult result) throws IOException
    {
        saveClassFile(distPath, result, null);
    }

    /**
     * Writes each class file of the result, nested and local classes included, under distPath as
     * its compound name with slashes and a .class suffix; for example, com.a.B under dist gives
     * dist/com/a/B.class. A non-empty sourceKey is stored in each file first.
     */
    public static void saveClassFile(String distPath, CompilationResult result,
            String sourceKey) throws IOException
    {
        ClassFile[] classFiles = result.getClassFiles();
        for (int i = 0; i < classFiles.length; i++)
        {
            ClassFile classFile = classFiles[i];
            byte[] bytes = saveClassFile(classFile, sourceKey);

            char[][] compoundName = classFile.getCompoundName();
            String className = "";
            String sep = "";
            for (int j = 0; j < compoundName.length; j++)
            {
                className += sep;
                className += new String(compoundName[j]);
                sep = ".";
            }

            // distPath is joined with '/' on every platform.
            String outFile = distPath + '/' + className.replace('.', '/') + ".class";
            ToolUtilities.saveFile(outFile, bytes, false);
        }

    }

    /**
     * Returns the compiler's bytes unchanged for an empty key. Otherwise it parses them with
     * javassist, adds a SourceDebugExtension attribute holding the key's UTF-8 bytes, and writes
     * the class out again. createClassLoader and loadIntoClassLoader use the same bytes.
     */
    public static byte[] saveClassFile(ClassFile clsFile, String sourceKey) throws IOException
    {
        byte[] orgByte = clsFile.getBytes();
        if (ToolBasic.isStringEmpty(sourceKey))
        {
            return orgByte;
        }
        javassist.bytecode.ClassFile ff = new javassist.bytecode.ClassFile(new DataInputStream(
                new ByteArrayInputStream(orgByte)));
        AttributeInfo srcKey = new AttributeInfo(ff.getConstPool(), FLAG_SourceDebugExtension, sourceKey.getBytes("UTF-8"));
        ff.addAttribute(srcKey);
        ByteArrayOutputStream btOut = new ByteArrayOutputStream();
        ff.write(new DataOutputStream(btOut));
        return btOut.toByteArray();
    }
    
    /**
     * The class bytes without their runtime-visible annotations (on the class, fields and methods).
     */
    static byte[] removeVisibleAnnotations(byte[] classBytes) throws IOException
    {
        javassist.bytecode.ClassFile ff = new javassist.bytecode.ClassFile(new DataInputStream(
                new ByteArrayInputStream(classBytes)));
        // visibleTag names the RuntimeVisibleAnnotations attribute. Invisible and parameter
        // annotations are separate attributes and stay.
        ff.removeAttribute(javassist.bytecode.AnnotationsAttribute.visibleTag);
        for (javassist.bytecode.FieldInfo fd : ff.getFields())
        {
            fd.removeAttribute(javassist.bytecode.AnnotationsAttribute.visibleTag);
        }
        for (javassist.bytecode.MethodInfo mth : ff.getMethods())
        {
            mth.removeAttribute(javassist.bytecode.AnnotationsAttribute.visibleTag);
        }
        ByteArrayOutputStream btOut = new ByteArrayOutputStream();
        ff.write(new DataOutputStream(btOut));
        return btOut.toByteArray();
    }

    /**
     * Collects every .java file under each path, naming each unit by its path relative to the root
     * it was found under. All units are then compiled in one pass, with the kept unit list cleared
     * afterwards.
     */
    public synchronized LvCompileResult compile(String... sourcePath) throws UnsupportedEncodingException, IOException
    {
        List<ICompilationUnit> lstUnit = new ArrayList<ICompilationUnit>();
        for (String sPath : sourcePath)
        {
            List<ICompilationUnit> lst = searchSrcFile(new File(sPath), new File(sPath));
            if (!ToolUtilities.isObjectEmpty(lst))
            {
                lstUnit.addAll(lst);
            }
        }
        return compile(ToolUtilities.list2Array(lstUnit, ICompilationUnit.class));
    }

    /**
     * Recursively collects source units. A .java file is read, decoded with the configured
     * encoding, and named by its path relative to basePath; directories are walked child by child.
     * Returns null, not an empty list, when nothing is found.
     */
    public List<ICompilationUnit> searchSrcFile(File basePath, File file) throws UnsupportedEncodingException, IOException
    {
        List<ICompilationUnit> lst = null;
        if (file.isFile())
        {
            if (ToolUtilities.isStringEqual(ToolUtilities.getExtOfFile(file.getName()), "java"))
            {
                if (lst == null)
                {
                    lst = new ArrayList<ICompilationUnit>();
                }
                lst.add(new LvCompileUnit(new String(ToolUtilities.readFile(file.getAbsolutePath()),
                        this.getOptEncoding()).toCharArray(), ToolUtilities.getRelatedPath(file.getAbsolutePath(), basePath.getAbsolutePath()), this.getOptEncoding()));
            }
        }
        else if (file.isDirectory())
        {
            // listFiles returns null when the directory cannot be listed, which also yields null
            // here.
            File[] childFiles = file.listFiles();
            if (childFiles == null)
            {
                return lst;
            }
            for (File childFile : childFiles)
            {
                List<ICompilationUnit> lstChild = searchSrcFile(basePath, childFile);
                if (!ToolUtilities.isObjectEmpty(lstChild))
                {
                    if (lst == null)
                    {
                        lst = new ArrayList<ICompilationUnit>();
                    }
                    lst.addAll(lstChild);
                }
            }
        }
        return lst;
    }

    /**
     * Demonstration run: exercises the parameter helpers, clears an output folder, compiles a
     * source tree against an extra jar, prints each file's problems with line numbers, and saves
     * its classes.
     */
    public static void main(String[] args)
    {
        convertParam2Simple("Tuple2<java.lang.String,com.telrito.common.util.Pair<java.lang.Integer,java.lang.String>> t1");
        String test1 = "scala.Tuple2<java.lang.String,java.lang.String>, Pipe<Integer>";
        List lst = parseParamString(test1);
        test1 = "scala.Tuple2<java.lang.String, TT<java.lang.String,java.ClassTest>>, Pipe<Integer>";
        lst = parseParamString(test1);
        test1 = "scala.Tuple2<java.lang.String, java.TT<java.lang.String,java.ClassTest>>, Pipe<Integer, String<Str>";
        lst = parseParamString(test1);
        String sDist = "D:\\test\\dist";
        ToolUtilities.deleteFileFolder(sDist);
        LvJavac c = new LvJavac();
        c.setClassLoader(new LvClassLoader(null));
        try
        {
            c.getClassLoader().addFilePath("d:\\tcmcat-alarm.jar");
        } catch (MalformedURLException exp1)
        {
            exp1.printStackTrace();
        }
        try
        {
            LvCompileResult result = c.compile("D:\\test\\src");

            if (result.getResults() != null)
            {
                for (CompilationResult rs : result.getResults().values())
                {
                    System.out.println("[" + new String(rs.getFileName()) + "] - " + getFullClassName(rs));
                    if (rs.getAllProblems() != null)
                    {
                        for (CategorizedProblem pro : rs.getAllProblems())
                        {
                            if (pro.isError())
                            {
                                System.err.println("\tError:" + pro + "(Line:" + pro.getSourceLineNumber() + ")");
                            }
                            else
                            {
                                System.out.println("\tWarn:" + pro + "(Line:" + pro.getSourceLineNumber() + ")");
                            }
                        }

                    }
                    saveClassFile(sDist, rs);
                }
            }
        } catch (Exception exp)
        {

            exp.printStackTrace();
        }
    }

    /**
     * "com.a.B" gives "com.a"; an empty or undotted name gives "".
     */
    public static String getPackageFromFullClass(String fullClassName)
    {
        if (ToolUtilities.isStringEmpty(fullClassName))
        {
            return "";
        }
        int ipos = fullClassName.lastIndexOf(".");
        if (ipos < 0)
        {
            return "";
        }
        return fullClassName.substring(0, ipos);
    }

    /**
     * Splits a dotted name into the char arrays ECJ uses for compound names. Returns null when the
     * split yields nothing.
     */
    public static char[][] string2CompoundChar(String string, String seperater)
    {
        List<String> ss = ToolUtilities.getSplitedString(string, seperater);
        if (ToolUtilities.isObjectEmpty(ss))
        {
            return null;
        }
        char[][] cmp = new char[ss.size()][];
        for (int i = 0; i < ss.size(); i++)
        {
            cmp[i] = ss.get(i).toCharArray();
        }
        return cmp;
    }

    /**
     * Joins compound name parts with the separator: {java, util} and "." give "java.util". Null
     * gives "".
     */
    public static String compoundChar2String(char[][] chars, String seperater)
    {
        String sRet = "";
        if (chars == null)
        {
            return sRet;
        }
        for (int i = 0; i < chars.length; i++)
        {
            sRet += (i == 0 ? "" : seperater) + new String(chars[i]);
        }
        return sRet;
    }

    public static String getCompoundName(char[][] chars)
    {
        return compoundChar2String(chars, ".");
    }

    public static String getSimpleName(String fullClassName)
    {
        return getClassNameFromFull(fullClassName);
    }


    /**
     * Text after the last dot: "java.util.Map" gives "Map". An undotted name is returned whole,
     * and an empty one as "".
     */
    public static String getClassNameFromFull(String fullClassName)
    {
        if (ToolUtilities.isStringEmpty(fullClassName))
        {
            return "";
        }
        int ipos = fullClassName.lastIndexOf(".");
        if (ipos < 0)
        {
            return fullClassName;
        }
        return fullClassName.substring(ipos + 1, fullClassName.length());
    }

    /**
     * An empty package returns the class name alone.
     */
    public static String getFullClassName(String sPackage, String className)
    {
        if (ToolUtilities.isStringEmpty(sPackage))
        {
            return className;
        }
        return sPackage + "." + className;
    }

    /**
     * Cuts at the first '$', or, if there is none, at the first '#': "a.B$C$D" gives "a.B".
     */
    public static String getMainClassName(String className)
    {
        int iPos = className.indexOf("$");
        if (iPos < 0)
        {
            iPos = className.indexOf("#");
            if (iPos < 0)
            {
                return className;
            }
        }
        return className.substring(0, iPos);
    }

    /**
     * "a.B$C" and "a.B#C" both give "a.B.C".
     */
    public static String getCanonicalClassName(String className)
    {
        return ToolUtilities.replaceAll(ToolUtilities.replaceAll(className, "$", "."), "#", ".");
    }

    /**
     * Text after the last '$', or after the first '#' when there is no '$': "a.B$C$D" gives "D".
     */
    public static String getNestedClassName(String className)
    {
        int iPos = className.lastIndexOf("$");
        if (iPos < 0)
        {
            iPos = className.indexOf("#");
            if (iPos < 0)
            {
                return className;
            }
        }
        return className.substring(iPos + 1);
    }

    /**
     * Static and shared by all instances. While true, classes found as system resources are
     * resolved once per JVM and then served from the cache.
     */
    static volatile boolean _useSysAnswerCache = true;
    /**
     * Maps dotted class names to their NameEnvironmentAnswer, or to ToolUtilities.NULL_OBJECT when
     * lookup failed, so failures are not retried either. Entries live until clearCachedAnswer.
     */
    static final ConcurrentHashMap<String, Object> _cacheSysAnswer = new ConcurrentHashMap<String, Object>();

    /**
     * Empties the shared cache, which affects every instance; afterwards system classes are read
     * again through the asking instance's loader.
     */
    public static void clearCachedAnswer()
    {
        _cacheSysAnswer.clear();
    }

    /**
     * Inner class that answers the compiler's type and package lookups from the enclosing
     * instance's class loader. It knows the source units of this compile only by name, and uses
     * those names so they are never reported as packages.
     */
    public class LvNameEnvironment implements INameEnvironment
    {
        /**
         * Dotted names of the units in this compile, as produced by getMainClassFromFileName.
         */
        Set<String> unitNames = new TreeSet<String>();

        public LvNameEnvironment(ICompilationUnit... units)
        {
            for (ICompilationUnit unit : units)
            {
                String sFile = new String(unit.getFileName());
                unitNames.add(getMainClassFromFileName(sFile));
            }
        }

        /**
         * Joins the parts with dots: {java, util, List} gives "java.util.List".
         */
        public NameEnvironmentAnswer findType(char[][] compoundTypeName)
        {
            String result = "";
            String sep = "";
            for (int i = 0; i < compoundTypeName.length; i++)
            {
                result += sep;
                result += new String(compoundTypeName[i]);
                sep = ".";
            }
            return findType(result);
        }

        /**
         * Package {java, util} and type List give "java.util.List". With an empty package, the
         * type name is used alone.
         */
        public NameEnvironmentAnswer findType(char[] typeName, char[][] packageName)
        {
            String result = "";
            String sep = "";
            for (int i = 0; i < packageName.length; i++)
            {
                result += sep;
                result += new String(packageName[i]);
                sep = ".";
            }
            result += sep;
            result += new String(typeName);
            return findType(result);
        }

        /**
         * System classes are tried first, through the static cache. Any other class, or a system
         * class when the cache is off, is read from the class loader on every call.
         */
        private NameEnvironmentAnswer findType(String className)
        {
            if (_useSysAnswerCache)
            {
                NameEnvironmentAnswer envSys = findSysType(className);
                if (envSys != null)
                {
                    return envSys;
                }
            }
            return _findType(className);
        }

        /**
         * Only classes the system class loader can find as resources take part; for any other
         * class, null sends the caller on to _findType. The whole lookup holds the map's lock. The
         * first instance to ask decides the cached answer, which is read through that instance's
         * own class loader.
         */
        private NameEnvironmentAnswer findSysType(String className)
        {
            synchronized (_cacheSysAnswer)
            {
                String resourceName = className.replace('.', '/') + ".class";
                // Eligibility depends on the system class loader, which sees the platform classes
                // and the application class path.
                URL rsUrl = ClassLoader.getSystemResource(resourceName);
                if (rsUrl == null)
                {
                    return null;
                }
                // A cached NULL_OBJECT marks an earlier failed read and gives null without trying
                // again.
                Object obj = _cacheSysAnswer.get(className);
                if (obj == null)
                {
                    obj = _findType(className);
                    if (obj == null)
                    {
                        _cacheSysAnswer.put(className, ToolUtilities.NULL_OBJECT);
                    }
                    else
                    {
                        _cacheSysAnswer.put(className, obj);
                    }
                    return (NameEnvironmentAnswer) obj;
                }
                else
                {
                    if (ToolUtilities.isNULL(obj))
                    {
                        return null;
                    }
                    else
                    {
                        if (obj instanceof NameEnvironmentAnswer)
                        {
                            return (NameEnvironmentAnswer) obj;
                        }
                    }
                }
                return null;
            }
        }

        /**
         * Reads class bytes, first from the loader's cached class data, such as classes added from
         * compile results, then from its resources, and wraps them in a ClassFileReader. Read or
         * format failures are logged and give null, which the name environment contract treats as
         * an unknown type.
         */
        private NameEnvironmentAnswer _findType(String className)
        {
            InputStream is = null;
            try
            {
                byte[] classBytes;

                classBytes = LvJavac.this.classLoader.findCachedClassData(className);
                if (classBytes == null)
                {
                    String resourceName = className.replace('.', '/') + ".class";

                    is = LvJavac.this.classLoader.getResourceAsStream(resourceName);
                    if (is != null)
                    {
                        // Reads the resource in 8 KB chunks until read reports no more bytes.
                        byte[] buf = new byte[8192];
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(buf.length);
                        int count;
                        while ((count = is.read(buf, 0, buf.length)) > 0)
                        {
                            baos.write(buf, 0, count);
                        }
                        baos.flush();
                        classBytes = baos.toByteArray();
                    }
                }
                if (classBytes != null)
                {
                    char[] fileName = className.toCharArray();
                    ClassFileReader classFileReader;
                    try
                    {
                        // The third argument makes the reader fully initialize at construction, so
                        // format errors surface here and can trigger the retry.
                        classFileReader = new ClassFileReader(classBytes, fileName, true);
                    } catch (ClassFormatException exc)
                    {
                        // This ECJ misreads some annotations of newer class files (JDK 17's
                        // java.lang.System): the class is read again without them.
                        classFileReader = new ClassFileReader(removeVisibleAnnotations(classBytes), fileName, true);
                    }
                    // No access restriction is attached to the answer.
                    return new NameEnvironmentAnswer(classFileReader, null);
                }
            } catch (IOException exc)
            {
                ToolUtilities.error("Compilation error", exc);
            } catch (ClassFormatException exc)
            {
                ToolUtilities.error("Compilation error", exc);
            } catch (Exception exp)
            {
                ToolUtilities.error("Compilation error", exp);
            } finally
            {
                // The stream is closed on all paths, and a failure to close is ignored.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    } catch (IOException e)
                    {
                    }
                }
            }
            return null;
        }

        /**
         * A unit name is always a class. Otherwise the name counts as a package exactly when the
         * loader has no .class resource for it, so any name without a class file, whether or not
         * the package exists, is reported as a package.
         */
        private boolean isPackage(String result)
        {
            if (unitNames.contains(result))
            {
                return false;
            }
            // a name is a package only when no class file exists for it
            String resourceName = result.replace('.', '/') + ".class";
            InputStream is = LvJavac.this.classLoader.getResourceAsStream(resourceName);
            if (is == null)
            {
                return true;
            }
            try
            {
                is.close();
            } catch (IOException e)
            {
            }
            return false;
        }

        /**
         * Builds the dotted name from parent and child. When the child starts with an uppercase
         * letter, the parent must pass the package test first. For {java, util} and Map,
         * "java.util" passes, then "java.util.Map" has a class file, so the answer is false. A
         * null parent means a top-level name.
         */
        public boolean isPackage(char[][] parentPackageName, char[] packageName)
        {
            String result = "";
            String sep = "";
            if (parentPackageName != null)
            {
                for (int i = 0; i < parentPackageName.length; i++)
                {
                    result += sep;
                    String str = new String(parentPackageName[i]);
                    result += str;
                    sep = ".";
                }
            }
            String str = new String(packageName);
            if (Character.isUpperCase(str.charAt(0)))
            {
                if (!isPackage(result))
                    return false;
            }
            result += sep;
            result += str;
            return isPackage(result);
        }

        /**
         * Nothing is held between lookups, so there is nothing to release.
         */
        public void cleanup()
        {
        }

    }

    /**
     * Text for a reflection constructor: the name after the last dot, then "Type argN" entries
     * joined by commas without spaces, then optionally the thrown exceptions, as in
     * "FileInputStream(String arg1) throws FileNotFoundException". Any exception while building
     * the text yields "<exception text>".
     */
    public static String getConstructorDesc(Constructor method, boolean withParams,
            boolean withThrows)
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            String sName = method.getName();
            int iPos = sName.lastIndexOf('.');
            if (iPos >= 0)
            {
                sName = sName.substring(iPos + 1);
            }
            sb.append(sName + "(");
            if (withParams)
            {
                Class[] params = method.getParameterTypes();
                for (int j = 0; j < params.length; j++)
                {
                    sb.append(params[j].getSimpleName());
                    sb.append(" arg").append((j + 1));
                    if (j < (params.length - 1))
                    {
                        sb.append(",");
                    }
                }
            }
            sb.append(")");
            if (withThrows)
            {
                Class[] exceptions = method.getExceptionTypes();
                if (exceptions.length > 0)
                {
                    sb.append(" throws ");
                    for (int k = 0; k < exceptions.length; k++)
                    {
                        sb.append(exceptions[k].getSimpleName());
                        if (k < (exceptions.length - 1))
                        {
                            sb.append(",");
                        }
                    }
                }
            }
            return sb.toString();
        } catch (Exception e)
        {
            return "<" + e + ">";
        }
    }

    /**
     * Simple name for a binding, used as search text: the selector for methods, the class name for
     * constructors, field and local names, source names for types, dotted compound names for local
     * types, or otherwise the binding's string form.
     */
    public static String getBindingDeclareName(Binding binding)
    {
        if (binding instanceof MethodBinding)
        {
            MethodBinding mb = (MethodBinding) binding;
            if (mb.isConstructor())
            {
                return new String(mb.declaringClass.sourceName());
            }
            return new String(mb.selector);
        }
        else if (binding instanceof FieldBinding)
        {
            return new String(((FieldBinding) binding).name);
        }
        else if (binding instanceof BinaryTypeBinding)
        {
            BinaryTypeBinding type = (BinaryTypeBinding) binding;
            return new String(type.sourceName);
        }
        else if (binding instanceof BaseTypeBinding)
        {
            BaseTypeBinding type = (BaseTypeBinding) binding;
            return new String(type.simpleName);
        }
        else if (binding instanceof SourceTypeBinding)
        {
            SourceTypeBinding stb = (SourceTypeBinding) binding;
            return new String(stb.sourceName);
        }
        else if (binding instanceof ParameterizedTypeBinding)
        {
            ParameterizedTypeBinding srcB = (ParameterizedTypeBinding) binding;
            return new String(srcB.sourceName);
        }
        else if (binding instanceof LocalVariableBinding)
        {
            return new String(((LocalVariableBinding) binding).name);
        }
        else if (binding instanceof LocalTypeBinding)
        {
            return compoundChar2String(((LocalTypeBinding) binding).compoundName, ".");
        }
        return binding.toString();
    }

    /**
     * Type name for a binding. Methods give their return type, and fields and locals their type,
     * recursively. Primitives give names such as "int", arrays their string form, and reference
     * types their dotted compound name such as "java.lang.String". Null gives null.
     */
    public static String getBindingType(Object binding)
    {
        if (binding == null)
        {
            return null;
        }
        if (binding instanceof MethodBinding)
        {
            MethodBinding mb = (MethodBinding) binding;
            return (getBindingType(mb.returnType));
        }
        else if (binding instanceof FieldBinding)
        {
            return getBindingType(((FieldBinding) binding).type);
        }
        else if (binding instanceof BaseTypeBinding)
        {
            BaseTypeBinding type = (BaseTypeBinding) binding;
            return new String(type.simpleName);
        }
        else if (binding instanceof LocalVariableBinding)
        {
            return (getBindingType(((LocalVariableBinding) binding).type));
        }
        else if (binding instanceof ArrayBinding)
        {
            return binding.toString();
        }
        Object cmpName = ToolUtilities.getFieldValue(binding, key_compoundName);
        if (cmpName != null)
        {
            return compoundChar2String((char[][]) cmpName, ".");
        }
        return binding.toString();
    }

    /**
     * Innermost method or constructor declaration containing pos, found by searching outward along
     * the path.
     */
    public AbstractMethodDeclaration getMethodAt(int pos)
    {
        List lstStack = new ArrayList();
        analyseSyntaxTree(pos, lstStack);
        if (ToolUtilities.isObjectEmpty(lstStack))
        {
            return null;
        }
        for (int i = lstStack.size() - 1; i >= 0; i--)
        {
            Object obj = lstStack.get(i);
            if (obj instanceof AbstractMethodDeclaration)
            {
                return (AbstractMethodDeclaration) obj;
            }
        }
        return null;
    }

    /**
     * Text for a reflection method: "name(Type arg1,Type arg2)", optionally followed by the simple
     * return type after a space and by the thrown exceptions, for example "substring(int arg1,int
     * arg2) String".
     */
    public static String getMethodDesc(Method method, boolean withReturn, boolean withParams,
            boolean withThrows)
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append(method.getName() + "(");
            if (withParams)
            {
                Class[] params = method.getParameterTypes();
                for (int j = 0; j < params.length; j++)
                {
                    sb.append(params[j].getSimpleName());
                    sb.append(" arg").append((j + 1));
                    if (j < (params.length - 1))
                    {
                        sb.append(",");
                    }
                }
            }
            sb.append(")");
            if (withReturn)
            {
                Class clsReturn = method.getReturnType();
                if (clsReturn == null)
                {
                    sb.append(" void");
                }
                else
                {
                    sb.append(" ").append(clsReturn.getSimpleName());
                }
            }
            if (withThrows)
            {
                Class[] exceptions = method.getExceptionTypes();
                if (exceptions.length > 0)
                {
                    sb.append(" throws "); // $NON-NLS-1$
                    for (int k = 0; k < exceptions.length; k++)
                    {
                        sb.append(exceptions[k].getSimpleName());
                        if (k < (exceptions.length - 1))
                        {
                            sb.append(","); // $NON-NLS-1$
                        }
                    }
                }
            }
            return sb.toString();
        } catch (Exception e)
        {
            return "<" + e + ">";
        }
    }

    /**
     * Start of the line containing offset. It scans back from offset itself to just after the
     * previous newline, or returns 0. For "ab\ncd", offset 4 gives 3; an offset on a newline gives
     * the index after it. offset must be below txt.length.
     */
    public static int getLineStart(char[] txt, int offset)
    {
        for (int i = offset; i >= 0; i--)
        {
            if (txt[i] == '\n')
            {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Index of the next newline after offset, or the last index when there is none: for "ab\ncd",
     * offset 0 gives 2 and offset 3 gives 4.
     */
    public static int getLineEnd(char[] txt, int offset)
    {
        for (int i = offset + 1; i < txt.length; i++)
        {
            if (txt[i] == '\n')
            {
                return i;
            }
        }
        return txt.length - 1;
    }

    /**
     * Whether a space at pos is part of a member access. It first looks right from pos+1, past
     * spaces: a '.' means true, and any other character false. Only when nothing but spaces
     * follows to the end of the text does it look left from pos with the same rule; all spaces in
     * both directions give true. In "a .b" the space at index 1 gives true; in "a b" it gives
     * false.
     */
    public static boolean canSkipSpace(char[] txt, int pos)
    {
        int i = pos + 1;
        while (i < txt.length)
        {
            if (txt[i] == ' ')
            {
                i++;
            }
            else
            {
                if (txt[i] == '.')
                {
                    return true;
                }
                return false;
            }
        }
        i = pos;
        while (i >= 0)
        {
            if (txt[i] == ' ')
            {
                i--;
            }
            else
            {
                if (txt[i] == '.')
                {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the expression that ends just before offset, scanning backwards until it meets a
     * line break, a comma outside parentheses, a brace, ';', '=', '<', '>', an operator, an
     * unmatched '(', or, when the flags ask for it, a '.' or a space outside parentheses. Balanced
     * parentheses keep call arguments in the word, and a trailing dot is dropped. For "x =
     * foo.bar(a, b)." with offset at its end, the result is "foo.bar(a, b)".
     */
    public static String getPrevWord(char[] txt, int offset, boolean blExcludePeriod,
            boolean blExcludeSpace, boolean skipString)
    {
        String Ret = "";
        int iPos = offset - 1;
        if (iPos >= txt.length)
        {
            iPos = txt.length - 1;
        }
        int iKuoHao = 0;
        int iYinHao = 0;
        for (int i = iPos; i >= 0; i--)
        {
            // With skipString, once an opening quote is passed, every character up to the matching
            // quote is left out, delimiters included, so foo("a;b") yields foo("").
            if (skipString && iYinHao > 0 && txt[i] != '"')
            {
                continue;
            }
            if (txt[i] == '\n' || (txt[i] == ',' && iKuoHao == 0) || txt[i] == '{' || txt[i] == '}' || txt[i] == ';'
                    || txt[i] == '=' || txt[i] == '<' || txt[i] == '>')
            {
                break;
            }
            if (blExcludePeriod && txt[i] == '.')
            {
                break;
            }
            if (txt[i] == '+' || txt[i] == '-' || txt[i] == '*' || txt[i] == '/' || txt[i] == '!')
            {
                break;
            }
            if (blExcludeSpace && txt[i] == ' ' && iKuoHao == 0)
            {
                break;
            }
            if (txt[i] == ' ')
            {
                // Outside parentheses, a space is kept only next to a '.', as in "a .b". Any other
                // space there ends the word.
                if (iKuoHao == 0 && !canSkipSpace(txt, i))
                {
                    break;
                }
            }
            else if (txt[i] == ')')
            {
                // iKuoHao counts closing parentheses still open while scanning backwards. A '('
                // with none open ends the word, as in an argument list the caret sits in.
                iKuoHao++;
            }
            else if (txt[i] == '(')
            {
                iKuoHao--;
                if (iKuoHao < 0)
                {
                    break;
                }
            }
            else if (txt[i] == '"')
            {
                if (iYinHao > 0)
                {
                    iYinHao--;
                }
                else
                {
                    iYinHao++;
                }
            }
            Ret = txt[i] + Ret;
        }
        Ret = Ret.trim();
        if (Ret.endsWith("."))
        {
            Ret = Ret.substring(0, Ret.length() - 1);
        }
        return Ret.trim();
    }

    /**
     * Like getPrevWord without the period option, but characters are kept only from the last '.'
     * leftwards, and '@' also ends the scan. The result is what precedes the final member access:
     * "a.b.c" gives "a.b".
     */
    public static String getPrevPrevWord(char[] txt, int offset, boolean blExcludeSpace,
            boolean skipString)
    {
        String Ret = "";
        int iPos = offset - 1;
        if (iPos >= txt.length)
        {
            iPos = txt.length - 1;
        }
        int iKuoHao = 0;
        int iYinHao = 0;
        boolean foundFirstPeriod = false;
        for (int i = iPos; i >= 0; i--)
        {
            if (skipString && iYinHao > 0 && txt[i] != '"')
            {
                continue;
            }
            // Set at the rightmost dot outside skipped string text. From here on, characters are
            // collected, the dot itself included, and the trailing dot is trimmed at the end.
            if (txt[i] == '.' && !foundFirstPeriod)
            {
                foundFirstPeriod = true;
            }
            if (txt[i] == '\n' || (txt[i] == ',' && iKuoHao == 0) || txt[i] == '{' || txt[i] == '}' || txt[i] == ';'
                    || txt[i] == '=' || txt[i] == '<' || txt[i] == '>')
            {
                break;
            }
            if (txt[i] == '+' || txt[i] == '-' || txt[i] == '*' || txt[i] == '/' || txt[i] == '!'
                    || txt[i] == '@')
            {
                break;
            }
            if (blExcludeSpace && txt[i] == ' ' && iKuoHao == 0)
            {
                break;
            }
            if (txt[i] == ' ')
            {
                if (iKuoHao == 0 && !canSkipSpace(txt, i))
                {
                    break;
                }
            }
            else if (txt[i] == ')')
            {
                iKuoHao++;
            }
            else if (txt[i] == '(')
            {
                iKuoHao--;
                if (iKuoHao < 0)
                {
                    break;
                }
            }
            else if (txt[i] == '"')
            {
                if (iYinHao > 0)
                {
                    iYinHao--;
                }
                else
                {
                    iYinHao++;
                }
            }
            if (foundFirstPeriod)
            {
                Ret = txt[i] + Ret;
            }
        }
        Ret = Ret.trim();
        if (Ret.endsWith("."))
        {
            Ret = Ret.substring(0, Ret.length() - 1);
        }
        return Ret.trim();
    }

    /**
     * Type at pos for completion: a this reference is returned as the node itself, and anything
     * else goes through getRealTypeOf.
     */
    @SuppressWarnings("unused")
    public Object getValidTypeOfTestCode(int iPos, boolean isReturnOriginalClass)
    {
        Object syntax = getSyntaxObjectAt(iPos);
        if (syntax instanceof ThisReference)
        {
            return syntax;
        }
        return getRealTypeOf(syntax, isReturnOriginalClass);
    }

    /**
     * Reduces a node or binding to a TypeBinding. Concrete type bindings are returned directly,
     * and a class literal with isReturnOriginalClass gives the named class. Otherwise resolvedType
     * is reduced recursively; failing that, the result depends on the kind: a problem field's
     * closest match, a qualified name's binding, a field's type, a variable declaration's
     * initializer rather than its declared type, or an allocation's type. A parameterized type
     * gives its generic type, or else its first reducible type argument. A capture gives its first
     * bound, or else its wildcard. Anything else gives null.
     */
    public TypeBinding getRealTypeOf(Object syntax, boolean isReturnOriginalClass)
    {
        if (syntax == null)
        {
            return null;
        }
        if (syntax instanceof BinaryTypeBinding || syntax instanceof BaseTypeBinding
                || syntax instanceof ArrayBinding || syntax instanceof RawTypeBinding
                || syntax instanceof SourceTypeBinding)
        {
            return (TypeBinding) syntax;
        }
        if (syntax instanceof ClassLiteralAccess && isReturnOriginalClass)
        {
            // targetType is the class named before .class. When it does not resolve, the literal's
            // type reference is tried.
            Object target = getRealTypeOf(((ClassLiteralAccess) syntax).targetType, false);
            if (isValidBinding(target))
            {
                return (TypeBinding) target;
            }
            return getRealTypeOf(((ClassLiteralAccess) syntax).type, false);
        }
        Object rcvType = ToolUtilities.getFieldValue(syntax, key_resolvedType);
        if (rcvType != null)
        {
            rcvType = getRealTypeOf(rcvType, isReturnOriginalClass);
        }

        if (rcvType != null)
        {
            return (TypeBinding) rcvType;
        }
        if (syntax instanceof ProblemFieldBinding)
        {
            return getRealTypeOf(((ProblemFieldBinding) syntax).closestMatch, isReturnOriginalClass);
        }
        if (syntax instanceof QualifiedNameReference)
        {
            return getRealTypeOf(((QualifiedNameReference) syntax).binding, isReturnOriginalClass);
        }
        if (syntax instanceof FieldBinding)
        {
            return getRealTypeOf(((FieldBinding) syntax).type, isReturnOriginalClass);
        }
        if (syntax instanceof AbstractVariableDeclaration)
        {
            return getRealTypeOf(((AbstractVariableDeclaration) syntax).initialization,
                isReturnOriginalClass);
        }
        if (syntax instanceof AllocationExpression)
        {
            return getRealTypeOf(((AllocationExpression) syntax).type, isReturnOriginalClass);
        }
        if (syntax instanceof ParameterizedTypeBinding)
        {
            TypeBinding binding = getRealTypeOf(((ParameterizedTypeBinding) syntax).actualType(),
                isReturnOriginalClass);
            if (binding != null)
            {
                return binding;
            }
            TypeBinding[] bindings = ((ParameterizedTypeBinding) syntax).arguments;
            if (bindings != null)
            {
                for (TypeBinding bind : bindings)
                {
                    Object bb = getRealTypeOf(bind, isReturnOriginalClass);
                    if (bb != null)
                    {
                        return (TypeBinding) bb;
                    }
                }
            }
        }
        else if (syntax instanceof CaptureBinding)
        {
            TypeBinding firstBind = ((CaptureBinding) syntax).firstBound;
            if (firstBind != null)
            {
                firstBind = getRealTypeOf(firstBind, isReturnOriginalClass);
            }
            if (firstBind != null)
            {
                return firstBind;
            }

            Object wildcard = ((CaptureBinding) syntax).wildcard;
            if (wildcard != null)
            {
                wildcard = getRealTypeOf(wildcard, isReturnOriginalClass);
            }
            if (wildcard != null)
            {
                return (TypeBinding) wildcard;
            }
        }
        return null;
    }

    /**
     * One CodeDeclareInfo tree per top-level type of every kept unit; empty before any compile.
     */
    @SuppressWarnings("unused")
    public List<CodeDeclareInfo> getSyntaxTree(boolean needSuper)
    {
        List<CodeDeclareInfo> lstRet = new ArrayList<CodeDeclareInfo>();
        if (this._compiler == null)
        {
            return lstRet;
        }
        List<CompilationUnitDeclaration> lstUnitsToProcess = this.getCompilationUnits();
        for (CompilationUnitDeclaration unit : lstUnitsToProcess)
        {
            TypeDeclaration[] types = unit.types;
            if (types != null)
            {
                for (TypeDeclaration type : types)
                {
                    lstRet.add(getSyntaxTree(type, needSuper));
                }
            }

        }
        return lstRet;
    }

    /**
     * Converts a type declaration and its members, including inherited members when needSuper is
     * set. Members that convert to null are left out, and nested types follow the members as
     * subtrees. Children are set only when there are some.
     */
    @SuppressWarnings("unused")
    public CodeDeclareInfo getSyntaxTree(TypeDeclaration type, boolean needSuper)
    {
        CodeDeclareInfo dec = CodeDeclareInfo.convert(type);
        List lstMemInfo = new ArrayList();
        List lstMember = new ArrayList();
        this.getMemberOf(lstMember, type, false, needSuper);
        if (!ToolUtilities.isObjectEmpty(lstMember))
        {
            for (Object member : lstMember)
            {
                CodeDeclareInfo info = CodeDeclareInfo.convert(member);
                if (info != null)
                {
                    lstMemInfo.add(info);
                }
            }
        }

        if (type.memberTypes != null)
        {
            TypeDeclaration[] subTypes = type.memberTypes;
            for (TypeDeclaration subType : subTypes)
            {
                CodeDeclareInfo subTypeInfo = getSyntaxTree(subType, needSuper);
                lstMemInfo.add(subTypeInfo);
            }
        }
        if (!ToolUtilities.isObjectEmpty(lstMemInfo))
        {
            dec.setChildren(lstMemInfo);
        }
        return dec;
    }

    /**
     * Pairs the node at pos with the binding that navigation should use. In a method header,
     * before the body, the return type and then the thrown exceptions are tried. For a field, its
     * type is tried; for a type declaration, its superclass and then its interfaces; for a
     * foreach, its collection and then its element variable, each paired with that part. On the
     * first token of a qualified name the receiver type is used, an annotation gives its type, and
     * other expressions give their resolved type, which may be null. Otherwise getRealBinding
     * decides.
     */
    public Pair<Object, Binding> getSyntaxBinding(int pos)
    {
        Object currObj = getSyntaxObjectAt(pos);
        if (currObj instanceof MethodDeclaration)
        {
            MethodDeclaration md = (MethodDeclaration) currObj;
            // The header runs from the declaration start, modifiers included, up to the body.
            // Positions in the body fall through to the general lookup at the end.
            if (md.declarationSourceStart <= pos && pos < md.bodyStart)
            {
                // get method return type
                if (md.returnType != null)
                {
                    Binding retBinding = getRealBinding(md.returnType, pos);
                    if (retBinding != null)
                    {
                        return new Pair<Object, Binding>(currObj, retBinding);
                    }
                }
                TypeReference[] throwExp = md.thrownExceptions;
                if (throwExp != null)
                {
                    for (TypeReference thr : throwExp)
                    {
                        Binding retBinding = getRealBinding(thr, pos);
                        if (retBinding != null)
                        {
                            return new Pair<Object, Binding>(currObj, retBinding);
                        }
                    }
                }
            }
        }
        else if (currObj instanceof FieldDeclaration)
        {
            Binding retBinding = getRealBinding(((FieldDeclaration) currObj).type, pos);
            if (retBinding != null)
            {
                return new Pair<Object, Binding>(currObj, retBinding);
            }
        }
        else if (currObj instanceof TypeDeclaration)
        {
            Binding retBinding = getRealBinding(((TypeDeclaration) currObj).superclass, pos);
            if (retBinding != null)
            {
                return new Pair<Object, Binding>(currObj, retBinding);
            }
            TypeReference[] intfs = ((TypeDeclaration) currObj).superInterfaces;
            if (intfs != null)
            {
                for (TypeReference intf : intfs)
                {
                    retBinding = getRealBinding(intf, pos);
                    if (retBinding != null)
                    {
                        return new Pair<Object, Binding>(currObj, retBinding);
                    }
                }
            }
        }
        else if (currObj instanceof ForeachStatement)
        {
            Binding retBinding = getRealBinding(((ForeachStatement) currObj).collection, pos);
            if (retBinding != null)
            {
                return new Pair<Object, Binding>(((ForeachStatement) currObj).collection, retBinding);
            }
            retBinding = getRealBinding(((ForeachStatement) currObj).elementVariable, pos);
            if (retBinding != null)
            {
                return new Pair<Object, Binding>(((ForeachStatement) currObj).elementVariable,
                        retBinding);
            }
        }
        else if (currObj instanceof QualifiedNameReference)
        {
            QualifiedNameReference ref = (QualifiedNameReference) currObj;
            // For "a.b" starting at 100, positions up to 101 belong to the first token and its
            // dot, and give the receiver type.
            if (!ToolUtilities.isObjectEmpty(ref.tokens) && pos <= ref.sourceStart
                    + ref.tokens[0].length)
            {
                return new Pair<Object, Binding>(ref, ref.actualReceiverType);
            }
        }
        else if (currObj instanceof Annotation)
        {
            Annotation ann = (Annotation) currObj;
            return new Pair<Object, Binding>(ann, ann.type.resolvedType);
        }
        else if (currObj instanceof Expression)
        {
            Expression exp = (Expression) currObj;
            return new Pair<Object, Binding>(exp, exp.resolvedType);
        }
        if (currObj != null && currObj instanceof ASTNode)
        {
            Binding bb = getRealBinding((ASTNode) currObj, pos);
            if (bb == null)
            {
                return null;
            }
            return new Pair<Object, Binding>(currObj, bb);
        }
        return null;
    }

    /**
     * Binding for the part of a node under pos. A parameterized type reference in range gives its
     * type; otherwise its type arguments are searched. A non-generic allocation gives its
     * constructor. The node's type field is tried before the node's own range is checked, so a
     * declaration with the caret on its type yields that type. Outside the range, the answer is
     * null. After that come type references, imports looked up by tokens, and qualified this
     * references, and finally the node's binding field, refined for qualified names, message
     * receivers and method arguments.
     */
    public Binding getRealBinding(ASTNode astNode, int pos)
    {
        if (astNode == null)
        {
            return null;
        }

        if (astNode instanceof ParameterizedSingleTypeReference)
        {
            ParameterizedSingleTypeReference ref = (ParameterizedSingleTypeReference) astNode;
            if (isInRange(astNode, pos))
            {
                return ref.resolvedType;
            }
            TypeReference[][] retArgss = ref.getTypeArguments();
            for (TypeReference[] retArgs : retArgss)
            {
                for (TypeReference arg : retArgs)
                {
                    Binding retBinding = getRealBinding(arg, pos);
                    if (retBinding != null)
                    {
                        return retBinding;
                    }
                }
            }
        }
        else if (astNode instanceof AllocationExpression)
        {
            AllocationExpression node = (AllocationExpression) astNode;
            if (node.binding != null
                    && !(node.binding instanceof ParameterizedMethodBinding))
            {
                return node.binding;
            }
        }
        ASTNode typeRef = (ASTNode) ToolUtilities.getFieldValue(astNode, key_type);
        if (typeRef != null)
        {
            Binding typeBinding = getRealBinding(typeRef, pos);
            if (typeBinding != null)
            {
                return typeBinding;
            }

        }

        if (!isInRange(astNode, pos))
        {
            return null;
        }

        if (astNode instanceof SingleTypeReference)
        {
            return ((SingleTypeReference) astNode).resolvedType;
        }
        if (astNode instanceof ImportReference)
        {
            return this._compiler.lookupEnvironment.getType(((ImportReference) astNode).tokens);
        }
        if (astNode instanceof QualifiedThisReference)
        {
            return ((QualifiedThisReference) astNode).resolvedType;
        }
        Binding binding = (Binding) ToolUtilities.getFieldValue(astNode, key_binding);
        if (astNode instanceof QualifiedNameReference)
        {
            QualifiedNameReference ref = (QualifiedNameReference) astNode;
            char[][] tokens = ref.tokens;
            // For "a.b" at 10, positions 10 and 11 give the binding of a. Positions from 12 on
            // give otherBindings[0] when its name matches the second token.
            if (pos <= ref.sourceStart() + tokens[0].length)
            {
                binding = ref.binding;
            }
            else if (pos >= ref.sourceStart() + tokens[0].length + 1
                    && ref.otherBindings != null
                    && ref.otherBindings[0] != null)
            {
                if (ToolUtilities.isStringEqual(ToolUtilities.getString(
                        ref.otherBindings[0].name, ""), new String(tokens[1])))
                {
                    binding = ref.otherBindings[0];
                }
            }
        }
        else if (astNode instanceof MessageSend)
        {
            MessageSend msgS = (MessageSend) astNode;
            // With the caret on the receiver, the receiver's type is returned instead of the
            // called method.
            if (isInRange(msgS.receiver, pos))
            {
                binding = msgS.receiver.resolvedType;
            }
        }
        else if (astNode instanceof Argument)
        {
            // trans local variable binding;
            Argument arg = (Argument) astNode;
            Binding typeBd = getRealBinding(arg.type, pos);
            if (typeBd != null)
            {
                binding = typeBd;
            }
        }

        return binding;
    }

    /**
     * Builds a navigation record from a binding. A local variable gives its declaration, and a
     * field is wrapped in its declaring class. A method is wrapped the same way, with its children
     * replaced by one entry per parameter type, so the record reads class, method, then parameter
     * types. Any other binding is converted directly.
     */
    public static CodeDeclareInfo convertBinding2LocateInfo(Binding binding)
    {
        if (binding == null)
        {
            return null;
        }
        if (binding instanceof LocalVariableBinding)
        {
            LocalDeclaration dec = ((LocalVariableBinding) binding).declaration;
            CodeDeclareInfo info = CodeDeclareInfo.convert(dec);
            return info;
        }
        else if (binding instanceof FieldBinding)
        {
            CodeDeclareInfo field = CodeDeclareInfo.convert(binding);
            ReferenceBinding refB = ((FieldBinding) binding).declaringClass;
            CodeDeclareInfo clz = CodeDeclareInfo.convert(refB);
            clz.addChild(field);
            return clz;
        }
        else if (binding instanceof MethodBinding)
        {
            CodeDeclareInfo meth = CodeDeclareInfo.convert(binding);
            ReferenceBinding refB = ((MethodBinding) binding).declaringClass;
            CodeDeclareInfo clz = CodeDeclareInfo.convert(refB);
            clz.addChild(meth);
            meth.clearChild();
            TypeBinding[] params = ((MethodBinding) binding).parameters;
            if (params != null)
            {
                for (TypeBinding param : params)
                {
                    meth.addChild(CodeDeclareInfo.convert(param));
                }
            }
            return clz;
        }
        return CodeDeclareInfo.convert(binding);
    }

    public static CodeDeclareInfo convertAstNode2LocateInfo(ASTNode astNode)
    {
        return CodeDeclareInfo.convert(astNode);
    }

    public IntRange locateDeclaration(CodeDeclareInfo dec)
    {
        return locateDeclaration(dec, false);
    }

    /**
     * Source range of a declaration record in the kept units. A type with children locates its
     * first child, which is how the class-wrapped fields and methods from
     * convertBinding2LocateInfo are found. Types are matched by simple name among top-level types
     * only, and fields by name through nested types. Methods are matched by getMemberCode text
     * and, with needMatchest, by name and argument count. Variables return their own recorded
     * range. Returns null when nothing matches.
     */
    public IntRange locateDeclaration(CodeDeclareInfo dec, boolean needMatchest)
    {
        if (dec.isType())
        {
            if (dec.hasChildren())
            {
                return locateDeclaration(dec.getChildren().get(0), needMatchest);
            }
            List<CompilationUnitDeclaration> lstUnits = getCompilationUnits();
            for (CompilationUnitDeclaration unit : lstUnits)
            {
                TypeDeclaration[] types = unit.types;
                if (types != null)
                {
                    for (TypeDeclaration type : types)
                    {
                        if (dec.getCodeText()
                                .equals(ToolUtilities.getString(type.name, "")))
                        {
                            return new IntRange(type.sourceStart(), type.sourceEnd());
                        }
                    }
                }
            }

        }
        else if (dec.isField())
        {
            List<CompilationUnitDeclaration> lstUnits = getCompilationUnits();
            for (CompilationUnitDeclaration unit : lstUnits)
            {
                TypeDeclaration[] types = unit.types;
                if (types != null)
                {
                    for (TypeDeclaration type : types)
                    {
                        IntRange itr = this.locateFieldInType(type, dec);
                        if (itr != null)
                        {
                            return itr;
                        }
                    }
                }
            }
        }
        else if (dec.isMethod())
        {
            List<CompilationUnitDeclaration> lstUnits = getCompilationUnits();
            for (CompilationUnitDeclaration unit : lstUnits)
            {
                TypeDeclaration[] types = unit.types;
                if (types != null)
                {
                    for (TypeDeclaration type : types)
                    {
                        IntRange itr = this.locateMethodInType(type, dec);
                        if (itr != null)
                        {
                            return itr;
                        }
                        if (needMatchest)
                        {
                            itr = this.locateMatchestMethodInType(type, dec);
                            if (itr != null)
                            {
                                return itr;
                            }
                        }
                    }
                }
            }
        }
        else if (dec.isVariable())
        {
            return new IntRange(dec.getSourceStart(), dec.getSourceEnd());
        }
        return null;
    }

    /**
     * Depth-first search by field name through member types. The declaring class is not compared,
     * so the first field with that name in the unit wins.
     */
    public IntRange locateFieldInType(TypeDeclaration type, CodeDeclareInfo dec)
    {
        FieldDeclaration[] fields = type.fields;
        if (fields != null)
        {
            for (FieldDeclaration field : fields)
            {
                if (dec.getCodeText()
                        .equals(ToolUtilities.getString(field.name, "")))
                {
                    return new IntRange(field.sourceStart(), field.sourceEnd());
                }
            }
        }
        TypeDeclaration[] memTypes = type.memberTypes;
        if (memTypes != null)
        {
            for (TypeDeclaration memType : memTypes)
            {
                IntRange itMem = locateFieldInType(memType, dec);
                if (itMem != null)
                {
                    return itMem;
                }
            }
        }
        return null;
    }

    /**
     * Finds a method by its member code, such as "foo(int)". A method without a selector, or a
     * type without a binding, returns the whole method. Otherwise the declaring class must match,
     * and the range covers just the name: sourceStart 120 and selector foo give 120 to 122. Member
     * types are searched after the type's own methods.
     */
    public IntRange locateMethodInType(TypeDeclaration type, CodeDeclareInfo dec)
    {
        if (type == null)
        {
            return null;
        }
        AbstractMethodDeclaration[] methods = type.methods;
        if (methods != null)
        {
            for (AbstractMethodDeclaration meth : methods)
            {
                String sMCode = getMemberCode(meth);
                if (dec.getCodeText().equals(sMCode))
                {
                    if (meth.selector == null || type.binding == null)
                    {
                        return new IntRange(meth.sourceStart(), meth.sourceEnd());
                    }
                    String clsName = getCompoundName(type.binding.compoundName);
                    if (ToolUtilities.isStringEqual(dec.getDeclareClass(), clsName))
                    {
                        return new IntRange(meth.sourceStart(), meth.sourceStart() + meth.selector.length - 1);
                    }
                }
            }
        }
        TypeDeclaration[] memTypes = type.memberTypes;
        if (memTypes != null)
        {
            for (TypeDeclaration memType : memTypes)
            {
                IntRange itMem = locateMethodInType(memType, dec);
                if (itMem != null)
                {
                    return itMem;
                }
            }
        }
        return null;
    }

    /**
     * Matches exactly, as locateMethodInType does. If that fails, methods with the same bare name
     * become candidates, and the last one whose argument count equals the record's child count
     * wins, or else the first candidate. For "foo(int, String)" with two children, foo(a, b) beats
     * foo(). Candidates ignore the declaring class, and member types get only the exact search.
     */
    public IntRange locateMatchestMethodInType(TypeDeclaration type, CodeDeclareInfo dec)
    {
        if (type == null)
        {
            return null;
        }
        String pureMethodName = getMethodName(dec.getCodeText());
        List<AbstractMethodDeclaration> lstPossibleMethod = new ArrayList<AbstractMethodDeclaration>();
        AbstractMethodDeclaration[] methods = type.methods;
        if (methods != null)
        {
            for (AbstractMethodDeclaration meth : methods)
            {
                String sMCode = getMemberCode(meth);
                if (dec.getCodeText().equals(sMCode))
                {
                    if (meth.selector == null || type.binding == null)
                    {
                        return new IntRange(meth.sourceStart(), meth.sourceEnd());
                    }
                    String clsName = getCompoundName(type.binding.compoundName);
                    if (ToolUtilities.isStringEqual(dec.getDeclareClass(), clsName))
                    {
                        return new IntRange(meth.sourceStart(), meth.sourceStart() + meth.selector.length - 1);
                    }
                }
                else
                {
                    String sMName = getMethodName(sMCode);
                    if (ToolUtilities.isStringEqual(sMName, pureMethodName))
                    {
                        lstPossibleMethod.add(meth);
                    }
                }
            }
        }

        if (!ToolUtilities.isObjectEmpty(lstPossibleMethod))
        {
            AbstractMethodDeclaration matchest = lstPossibleMethod.get(0);
            for (AbstractMethodDeclaration meth : lstPossibleMethod)
            {
                if (ToolUtilities.getObjectSize(dec.getChildren()) == ToolUtilities.getObjectSize(meth.arguments))
                {
                    matchest = meth;
                }
            }
            if (matchest.selector == null)
            {
                return new IntRange(matchest.sourceStart(), matchest.sourceEnd());
            }
            return new IntRange(matchest.sourceStart(), matchest.sourceStart() + matchest.selector.length - 1);
        }

        TypeDeclaration[] memTypes = type.memberTypes;
        if (memTypes != null)
        {
            for (TypeDeclaration memType : memTypes)
            {
                IntRange itMem = locateMethodInType(memType, dec);
                if (itMem != null)
                {
                    return itMem;
                }
            }
        }
        return null;
    }

    /**
     * Text before the first '(', trimmed: "foo (int)" gives "foo". Input without '(', or starting
     * with it, is returned as is.
     */
    public static String getMethodName(String methodCode)
    {
        if (ToolUtilities.isStringEmpty(methodCode))
        {
            return methodCode;
        }
        int iPos = methodCode.indexOf("(");
        if (iPos > 0)
        {
            return methodCode.substring(0, iPos).trim();
        }
        return methodCode;
    }

    /**
     * Passes every node of all kept units to finder, then every entry of the parser's AST stack.
     */
    public void searchSyntax(SyntaxFinder finder)
    {
        List<CompilationUnitDeclaration> lstUnits = getCompilationUnits();
        for (CompilationUnitDeclaration unit : lstUnits)
        {
            ImportReference[] imps = unit.imports;
            if (imps != null)
            {
                for (ImportReference imp : imps)
                {
                    searchSyntax(imp, finder);
                }
            }
            TypeDeclaration[] types = unit.types;

            if (types != null)
            {
                for (TypeDeclaration childType : types)
                {
                    searchSyntax(childType, finder);
                }
            }
        }
        LvParser parser = getParser();

        if (parser != null && parser.getAstStack() != null)
        {
            for (ASTNode anonyDefine : parser.getAstStack())
            {
                searchSyntax(anonyDefine, finder);
            }
        }
    }

    /**
     * Offers node to finder; a true answer prunes its children. Otherwise it descends through the
     * parts of a local declaration, the type arguments, and the child fields named by the key_
     * constants, the method return type included. A return statement is searched only through its
     * expression. The key list differs from analyseSyntaxTree's: annotations, member values and
     * constructor calls are not visited here.
     */
    public void searchSyntax(ASTNode node, SyntaxFinder finder)
    {
        if (node != null && finder.process(node))
        {
            return;
        }
        if (node instanceof LocalDeclaration)
        {
            // special process for local variable
            searchSyntax(((LocalDeclaration) node).type, finder);
            searchSyntax(((LocalDeclaration) node).initialization, finder);
        }
        if (node instanceof ParameterizedSingleTypeReference)
        {
            searchSyntaxInStatement(node, key_typeArguments, finder);
        }
        if (node instanceof ReturnStatement)
        {
            searchSyntaxInStatement(node, key_expression, finder);
        }
        else
        {
            searchSyntaxInStatement(node, key_method_return, finder);
            searchSyntaxInStatement(node, key_arguments, finder);
            searchSyntaxInStatement(node, key_statements, finder);
            searchSyntaxInStatement(node, key_expressions, finder);
            searchSyntaxInStatement(node, key_expression, finder);
            searchSyntaxInStatement(node, key_fields, finder);
            searchSyntaxInStatement(node, key_methods, finder);
            searchSyntaxInStatement(node, key_memberTypes, finder);
            searchSyntaxInStatement(node, key_left, finder);
            searchSyntaxInStatement(node, key_right, finder);
            searchSyntaxInStatement(node, key_initialization, finder);
            searchSyntaxInStatement(node, key_tryBlock, finder);
            searchSyntaxInStatement(node, key_catchBlocks, finder);
            searchSyntaxInStatement(node, key_catchArguments, finder);
            searchSyntaxInStatement(node, key_finallyBlock, finder);
            searchSyntaxInStatement(node, key_assignLhs, finder);
            searchSyntaxInStatement(node, key_for_initializations, finder);
            searchSyntaxInStatement(node, key_for_condition, finder);
            searchSyntaxInStatement(node, key_for_increments, finder);
            searchSyntaxInStatement(node, key_for_action, finder);
            searchSyntaxInStatement(node, key_array_dimensions, finder);
            searchSyntaxInStatement(node, key_array_initializer, finder);
            searchSyntaxInStatement(node, key_while_condition, finder);
            searchSyntaxInStatement(node, key_if_elseStatement, finder);
            searchSyntaxInStatement(node, key_if_thenStatement, finder);
            searchSyntaxInStatement(node, key_qualifiedAlloation_anonymousType, finder);
            searchSyntaxInStatement(node, key_qualifiedAlloation_enclosingInstance, finder);
            searchSyntaxInStatement(node, key_MessageSend_receiver, finder);
            searchSyntaxInStatement(node, key_MessageSend_arguments, finder);
            searchSyntaxInStatement(node, key_synch_block, finder);
            searchSyntaxInStatement(node, key_statement, finder);
            searchSyntaxInStatement(node, key_exception, finder);
        }
    }

    /**
     * Descends into one child field without range checks: a Block's statements, each ASTNode of an
     * array, or a single ASTNode.
     */
    protected void searchSyntaxInStatement(Object stat, String subStateName, SyntaxFinder finder)
    {
        Object sub = ToolUtilities.getFieldValue(stat, subStateName);
        if (sub == null)
        {
            return;
        }
        if (sub instanceof Block)
        {
            Object sts = ToolUtilities.getFieldValue(sub, key_statements);
            if ((sts != null) && (sts instanceof Statement[]))
            {
                Object[] stats = (Object[]) sts;
                for (Object st : stats)
                {
                    if (st instanceof ASTNode)
                    {
                        searchSyntax((ASTNode) st, finder);
                    }
                }
            }

        }
        else if (sub instanceof Object[])
        {
            Object[] subs = (Object[]) sub;
            for (Object st : subs)
            {
                if (st instanceof ASTNode)
                {
                    searchSyntax((ASTNode) st, finder);
                }
            }
        }
        else
        {
            if (sub instanceof ASTNode)
            {
                searchSyntax((ASTNode) sub, finder);
            }
        }
    }

    /**
     * Finder that collects nodes whose binding is the given method, then turns each into a record
     * under its enclosing member.
     */
    class MethodCallerFinder implements SyntaxFinder
    {
        /**
         * Found nodes keyed by source range, so each range keeps one node, and getFindResult walks
         * them in IntRange order.
         */
        Map<IntRange, Object> _objFinded = new TreeMap<IntRange, Object>();
        CodeDeclareInfo _classDec = null;
        CodeDeclareInfo _methDec = null;

        /**
         * Accepts a method record, or a type record whose first child is a method; anything else
         * throws.
         */
        public MethodCallerFinder(CodeDeclareInfo dec)
        {
            _classDec = dec;
            if (dec.isMethod())
            {
                _methDec = dec;
            }
            else if (dec.isType() && dec.hasChildren())
            {
                _classDec = dec;
                CodeDeclareInfo obj = dec.getChildren().get(0);
                if (obj != null && obj.isMethod())
                {
                    _methDec = obj;
                }
            }
            if (_methDec == null)
            {
                throw new RuntimeException("Only can search method");
            }
        }

        @Override
        public boolean process(Object obj)
        {
            if (obj == null)
            {
                return true;
            }
            if (obj instanceof MethodDeclaration || obj instanceof ConstructorDeclaration)
            {

                String sMethCode = getMemberCode(obj);
                if (ToolUtilities.isStringEqual(sMethCode, _methDec.getCodeText()))
                {
                    return true;
                }
            }
            Object binding = ToolUtilities.getFieldValue(obj, key_binding);
            if (binding != null && isMatchedMethod(binding))
            {
                addObject(obj);
            }
            return false;
        }

        /**
         * Missing positions read as -1, and getFindResult skips those.
         */
        protected void addObject(Object obj)
        {
            int iStart = ToolUtilities.getInteger(ToolUtilities.getFieldValue(obj, key_sourceStart), -1);
            int iEnd = ToolUtilities.getInteger(ToolUtilities.getFieldValue(obj, key_sourceEnd), -1);
            _objFinded.put(new IntRange(iStart, iEnd), obj);
        }

        /**
         * For each found node, rebuilds the path at its start. Walking outward, the first
         * convertible node is the call and the second its direct container; the walk stops at an
         * initializer, field, method or the outermost node. For the path [type, method m, call],
         * the call ends up under m. When another convertible node lies between them, that
         * container takes the call's place and is given the call's range.
         */
        public List<CodeDeclareInfo> getFindResult()
        {
            // merge conflict position
            List<CodeDeclareInfo> lstRet = new ArrayList<CodeDeclareInfo>();
            for (Map.Entry<IntRange, Object> entry : _objFinded.entrySet())
            {
                IntRange range = entry.getKey();
                Object objNode = entry.getValue();

                if (range.getStart() < 0)
                {
                    continue;
                }
                List lstTree = new ArrayList();
                LvJavac.this.analyseSyntaxTree(range.getStart(), lstTree);
                if (ToolUtilities.isObjectEmpty(lstTree))
                {
                    continue;
                }
                // 只搜索两级,调用方法,和调用方法,或属性
                CodeDeclareInfo methOrField = null;
                CodeDeclareInfo secondDec = null;
                CodeDeclareInfo rootDec = null;
                for (int i = lstTree.size() - 1; i >= 0; i--)
                {
                    Object objStack = lstTree.get(i);
                    CodeDeclareInfo decInfo = CodeDeclareInfo.convert(lstTree.get(i));
                    if (decInfo == null)
                    {
                        continue;
                    }
                    if (rootDec == null)
                    {
                        rootDec = decInfo;
                    }
                    else if (secondDec == null)
                    {
                        secondDec = decInfo;
                    }

                    // The outermost path entry also ends the walk, so a top-level node can serve
                    // as the container.
                    if (objStack instanceof Initializer || decInfo.isField() || decInfo.isMethod() || i == 0)
                    {
                        methOrField = decInfo;
                        break;
                    }
                }
                if (secondDec != null && secondDec != methOrField)
                {
                    rootDec = secondDec;
                }
                if(rootDec !=null)
                {
                    rootDec.setSourceStart(range.getStart());
                    rootDec.setSourceEnd(range.getEnd());
                    if (methOrField != null && rootDec != methOrField)
                    {
                        methOrField.addChild(rootDec);
                        lstRet.add(methOrField);
                    }
                    else
                    {
                        lstRet.add(rootDec);
                    }
                }
            }
            return lstRet;
        }

        /**
         * Compares the member code with the target's text, then the declaring class's dotted name.
         * A declaring class named $Local$ is replaced by its superclass's name.
         */
        public boolean isMatchedMethod(Object obj)
        {
            if (obj != null && obj instanceof MethodBinding)
            {
                if (!ToolUtilities.isStringEqual(getMemberCode(obj), _methDec.getCodeText()))
                {
                    return false;
                }
                MethodBinding mb = (MethodBinding) obj;
                String cls = compoundChar2String(mb.declaringClass.compoundName, ".");
                if (ToolUtilities.isStringEqual("$Local$", cls))
                {
                    cls = compoundChar2String(mb.declaringClass.superclass().compoundName, ".");
                }
                if (ToolUtilities.isStringEqual(_methDec.getDeclareClass(), cls))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Finder that collects every node referring to the given binding and also continues into the
     * nodes it matched.
     */
    class ReferenceFinder implements SyntaxFinder
    {
        Map<IntRange, Object> _objFinded = new TreeMap<IntRange, Object>();
        Binding _binding = null;

        public ReferenceFinder(Binding binding)
        {
            _binding = binding;
        }

        @Override
        public boolean process(Object obj)
        {
            if (obj == null)
            {
                return true;
            }
            Object binding = ToolUtilities.getFieldValue(obj, key_binding);
            if (obj instanceof SingleTypeReference)
            {
                binding = ((SingleTypeReference) obj).resolvedType;
            }
            if (binding != null && isMatchedReference(binding))
            {
                addObject(obj);
                return false;
            }
            // check subclass
            if (binding != null && _binding instanceof BinaryTypeBinding)
            {
                if (binding instanceof CatchParameterBinding)
                {
                    // surrounded with try ... cache
                    Object bindingType = ToolUtilities.getFieldValue(binding, key_type);
                    if (isMatchedReference(bindingType))
                    {
                        Object objType = ToolUtilities.getFieldValue(obj, key_type);
                        if (objType == null)
                        {
                            addObject(obj);
                        }
                        else
                        {
                            addObject(objType);
                        }
                        return false;
                    }
                }
                else if (obj instanceof LocalDeclaration)
                {
                    Object bindingType = ToolUtilities.getFieldValue(binding, key_type);
                    if (isMatchedReference(bindingType))
                    {
                        addObject(((LocalDeclaration) obj).type);
                        return false;
                    }
                }
            }
            if (obj instanceof QualifiedNameReference)
            {
                Object actRcvType = ToolUtilities.getFieldValue(obj, key_actualReceiverType);
                if (isMatchedReference(actRcvType))
                {
                    addObject(obj);
                }
            }
            else if (obj instanceof SingleTypeReference)
            {
                Object actRcvType = ToolUtilities.getFieldValue(obj, key_resolvedType);
                if (isMatchedReference(actRcvType))
                {
                    addObject(obj);
                }
            }
            return false;
        }

        protected void addObject(Object obj)
        {
            int iStart = ToolUtilities.getInteger(ToolUtilities.getFieldValue(obj, key_sourceStart), -1);
            int iEnd = ToolUtilities.getInteger(ToolUtilities.getFieldValue(obj, key_sourceEnd), -1);
            _objFinded.put(new IntRange(iStart, iEnd), obj);
        }

        /**
         * For each found node, the innermost convertible path entry becomes the reference, given
         * the node's range, and the next one outward becomes its parent.
         */
        public List<CodeDeclareInfo> getFindResult()
        {
            // merge conflict position
            List<CodeDeclareInfo> lstRet = new ArrayList<CodeDeclareInfo>();
            for (Map.Entry<IntRange, Object> entry : _objFinded.entrySet())
            {
                IntRange range = entry.getKey();
                Object objNode = entry.getValue();

                if (range.getStart() < 0)
                {
                    continue;
                }
                List lstTree = new ArrayList();
                LvJavac.this.analyseSyntaxTree(range.getStart(), lstTree);
                if (ToolUtilities.isObjectEmpty(lstTree))
                {
                    continue;
                }
                // 只搜索两级,调用方法,和调用方法,或属性
                CodeDeclareInfo rootDec = null;
                CodeDeclareInfo secondDec = null;
                for (int i = lstTree.size() - 1; i >= 0; i--)
                {
                    CodeDeclareInfo dec = CodeDeclareInfo.convert(lstTree.get(i));
                    if (dec == null)
                    {
                        continue;
                    }
                    if (rootDec == null)
                    {
                        rootDec = dec;
                        continue;
                    }
                    else if (secondDec == null)
                    {
                        secondDec = dec;
                        break;
                    }
                }
                if(rootDec!=null)
                {
                    rootDec.setSourceStart(range.getStart());
                    rootDec.setSourceEnd(range.getEnd());
                    if (secondDec != null)
                    {
                        secondDec.addChild(rootDec);
                        lstRet.add(secondDec);
                    }
                    else
                    {
                        lstRet.add(rootDec);
                    }
                }
            }
            return lstRet;
        }

        /**
         * Bindings of the same class must share the declared name. Locals must also share the
         * declaration's source range, and fields a non-empty declaring class name. Other bindings
         * of the same class, types included, match by name only. Bindings of different classes
         * match only when both are fields of the same declaring class; a non-field raises an
         * exception, which gives false.
         */
        public boolean isMatchedReference(Object obj)
        {
            // 1. 如果binding是本地参数, 则只检测本地参数进线搜索
            // 2. 如果binding是类变量, 检测类变量的声明位置和static的使用情况
            if (obj == null)
            {
                return false;
            }
            if (_binding.getClass().equals(obj.getClass()))
            {
                if (!ToolUtilities.isStringEqual(getBindingDeclareName(_binding), getBindingDeclareName((Binding) obj)))
                {
                    return false;
                }
                if (_binding instanceof LocalVariableBinding)
                {
                    LocalVariableBinding thisBinding = (LocalVariableBinding) _binding;
                    LocalVariableBinding targetBinding = (LocalVariableBinding) obj;
                    if ((thisBinding).declaration.sourceStart() != targetBinding.declaration.sourceStart()
                            || (thisBinding).declaration.sourceEnd() != targetBinding.declaration.sourceEnd())
                    {
                        return false;
                    }
                }
                else if (_binding instanceof FieldBinding)
                {
                    char[][] srcClass = ((FieldBinding) _binding).declaringClass.compoundName;
                    char[][] dstClass = ((FieldBinding) obj).declaringClass.compoundName;
                    String sSrc = compoundChar2String(srcClass, ".");
                    String sDst = compoundChar2String(dstClass, ".");
                    if (ToolUtilities.isStringEmpty(sSrc) || !ToolUtilities.isStringEqual(sSrc, sDst))
                    {
                        return false;
                    }
                }
                return true;
            }
            // subclass check
            try
            {
                char[][] srcClass = ((FieldBinding) _binding).declaringClass.compoundName;
                char[][] dstClass = ((FieldBinding) obj).declaringClass.compoundName;
                String sSrc = compoundChar2String(srcClass, ".");
                String sDst = compoundChar2String(dstClass, ".");
                if (ToolUtilities.isStringEmpty(sSrc) || !ToolUtilities.isStringEqual(sSrc, sDst))
                {
                    return false;
                }
                return true;

            } catch (Throwable e)
            {
            }
            return false;
        }
    }

    /**
     * Finds the callers of a method in sCode. Each text occurrence of the method's declaration
     * name is used as an offset into the compiled source, so sCode must be that source. The
     * innermost node at each occurrence is searched for calls, each call is placed under its
     * enclosing MethodDeclaration, and calls in the same method are merged, keeping children with
     * distinct ranges. Returns null when dec holds no method or an occurrence has no node.
     */
    public List<CodeDeclareInfo> searchCallHierarchy(String sCode, CodeDeclareInfo dec)
    {
        CodeDeclareInfo methDec = null;
        if (dec.isMethod())
        {
            methDec = dec;
        }
        else if (dec.isType() && dec.hasChildren())
        {
            CodeDeclareInfo obj = dec.getChildren().get(0);
            if (obj != null && obj.isMethod())
            {
                methDec = obj;
            }
        }
        if (methDec == null)
        {
            return null;
        }
        Map<IntRange, CodeDeclareInfo> mapReturn = new TreeMap<IntRange, CodeDeclareInfo>();
        int ipos = -1;
        List<Integer> lstPos = new ArrayList<Integer>();
        do
        {
            // Searching again from ipos+1 also finds overlapping occurrences.
            ipos = sCode.indexOf(methDec.getDeclarationName(), ipos + 1);
            if (ipos >= 0)
            {
                lstPos.add(ipos);
            }
        } while (ipos >= 0);
        // Each occurrence gets its own finder, so a call found from several occurrences is merged
        // below by range.
        for (int i : lstPos)
        {
            Object callStx = getSyntaxObjectAt(i);
            if (callStx == null)
            {
                return null;
            }
            MethodCallerFinder finder = this.new MethodCallerFinder(dec);
            this.searchSyntax((ASTNode) callStx, finder);

            List<CodeDeclareInfo> lstResult = finder.getFindResult();
            List<CodeDeclareInfo> lstParentMethod = new ArrayList<CodeDeclareInfo>();
            if (lstResult != null)
            {
                for (CodeDeclareInfo callPos : lstResult)
                {
                    if (!callPos.hasValidPosition())
                    {
                        continue;
                    }
                    Object pMth = getParentMethodSyntaxAt(callPos.getSourceStart());
                    if (pMth != null)
                    {
                        CodeDeclareInfo pMthInfo = CodeDeclareInfo.convert(pMth);
                        pMthInfo.addChild(callPos);
                        lstParentMethod.add(pMthInfo);
                    }
                }
            }
            for (CodeDeclareInfo dec2 : lstParentMethod)
            {
                if (!dec2.hasValidPosition())
                {
                    continue;
                }
                // Records for the same method range are merged, and children with the same start
                // and end are kept once.
                CodeDeclareInfo existDec = mapReturn.get(dec2.getValideRange());
                if (existDec == null)
                {
                    mapReturn.put(dec2.getValideRange(), dec2);
                }
                else
                {
                    if (dec2.hasChildren())
                    {
                        for (CodeDeclareInfo child2 : dec2.getChildren())
                        {
                            boolean exist = false;
                            for (CodeDeclareInfo childexist : existDec.getChildren())
                            {
                                if (childexist.getSourceStart() == child2.getSourceStart()
                                        && (childexist.getSourceEnd() == child2.getSourceEnd()))
                                {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist)
                            {
                                existDec.addChild(child2);
                            }
                        }
                    }
                }
            }

        }
        return new ArrayList<CodeDeclareInfo>(mapReturn.values());
    }

    /**
     * Finds references to a binding in sCode, optionally only within range. Method bindings go to
     * searchCallHierarchy, which ignores range. Otherwise the number of occurrences of the
     * declared name picks the strategy: when five times that count exceeds the line count, the
     * whole tree is searched once, regardless of range; otherwise the innermost node at each
     * occurrence is searched, with a cancellation check before each one. With 300 lines, 70
     * occurrences give 350 and a full search, while 20 give 100 and per-occurrence searches.
     */
    public List<CodeDeclareInfo> searchSyntaxRefered(ProgressControllerFEIntf prog,String sCode, Binding binding, IntRange range)
    {
        if (binding instanceof MethodBinding)
        {
            return searchCallHierarchy(sCode, convertBinding2LocateInfo(binding));
        }
        String decName = getBindingDeclareName(binding);
        Map<IntRange, CodeDeclareInfo> mapReturn = new TreeMap<IntRange, CodeDeclareInfo>();
        int ipos = -1;
        List<Integer> lstPos = new ArrayList<Integer>();
        do
        {
            ipos = sCode.indexOf(decName, ipos + 1);
            if (ipos >= 0 && (range == null || range.include(ipos)))
            {
                lstPos.add(ipos);
            }
        } while (ipos >= 0);
        int iLineCnt =ToolUtilities.getStringCount(sCode, "\n");
        List<CodeDeclareInfo> lstResult = new ArrayList<CodeDeclareInfo>();
        if ((lstPos.size() * 5) > iLineCnt)
        {
            ReferenceFinder finder = this.new ReferenceFinder(binding);
            searchSyntax(finder);
            List<CodeDeclareInfo> lst = finder.getFindResult();
            if (lst != null)
            {
                lstResult.addAll(lst);
            }
        }
        else
        {
            for (int i : lstPos)
            {
                ProgressCtrlUtil.assertCancel(prog);
                Object syntax = getSyntaxObjectAt(i);
                if (syntax == null && !(syntax instanceof ASTNode))
                {
                    continue;
                }
                ReferenceFinder finder = this.new ReferenceFinder(binding);
                searchSyntax((ASTNode) syntax, finder);
                List<CodeDeclareInfo> lst = finder.getFindResult();
                if (lst != null)
                {
                    lstResult.addAll(lst);
                }
            }
        }
        if (!ToolUtilities.isObjectEmpty(lstResult))
        {
            for (CodeDeclareInfo dec2 : lstResult)
            {
                if (!dec2.hasValidPosition())
                {
                    continue;
                }
                CodeDeclareInfo existDec = mapReturn.get(dec2.getValideRange());
                if (existDec == null)
                {
                    mapReturn.put(dec2.getValideRange(), dec2);
                }
                else
                {
                    if (dec2.hasChildren())
                    {
                        for (CodeDeclareInfo child2 : dec2.getChildren())
                        {
                            boolean exist = false;
                            if (existDec.hasChildren())
                            {
                                for (CodeDeclareInfo childexist : existDec.getChildren())
                                {
                                    if (childexist.getSourceStart() == child2.getSourceStart()
                                            && (childexist.getSourceEnd() == child2
                                                    .getSourceEnd()))
                                    {
                                        exist = true;
                                        break;
                                    }
                                }
                            }
                            if (!exist)
                            {
                                existDec.addChild(child2);
                            }
                        }
                    }
                }
            }
        }
        return new ArrayList<CodeDeclareInfo>(mapReturn.values());
    }

    /**
     * Hides classes whose simple name starts with $Proxy, the naming used for dynamic proxy
     * classes.
     */
    public static boolean isVisibleClass(ClassNameInfo info)
    {
        return isVisibleClass(info.getClassSimpleName());
    }

    public static boolean isVisibleClass(Class clazz)
    {
        return isVisibleClass(clazz.getSimpleName());
    }

    public static boolean isVisibleClass(String className)
    {
        return className != null && !className.startsWith("$Proxy");
    }


    /**
     * Splits a parameter list at top-level commas into pairs of type and generic argument text,
     * dropping spaces. "Map<K,V>, List<T>" gives (Map, "K,V") and (List, T); nested brackets stay
     * in the argument text. A trailing empty entry is not added.
     */
    public static List<Pair<String, String>> parseParamString(String paramString)
    {
        List<Pair<String, String>> lst = new ArrayList<Pair<String, String>>();
        int inTemp = 0;
        String param = "";
        String temp = "";
        for (int i = 0; i < paramString.length(); i++)
        {
            char c = paramString.charAt(i);
            if (c == ' ')
            {
                continue;
            }
            if (c == '<')
            {
                // Only the outermost '<' and '>' are dropped; inner ones become part of the
                // argument text.
                if (inTemp++ == 0)
                    continue;
            }
            else if (c == '>')
            {
                if (inTemp-- == 1)
                {
                    continue;
                }
            }
            if (inTemp > 0)
            {
                temp += c;
                continue;
            }
            else if (c == ',')
            {
                lst.add(new Pair<String, String>(param, temp));
                param = "";
                temp = "";
            }
            else
            {
                param += c;
            }
        }

        if (!ToolUtilities.isStringEmpty(param))
        {
            lst.add(new Pair<String, String>(param, temp));
        }
        return lst;
    }

    /**
     * Shortens each name between ',', '<', '>', '(' and ')' to its simple name and keeps the
     * delimiters, so "java.util.Map<java.lang.String,java.lang.Integer>" gives
     * "Map<String,Integer>".
     */
    public static String convertParam2Simple(String paramTypeString)
    {
        String s = "";
        String sec = "";
        for (char c : paramTypeString.toCharArray())
        {
            if (c == ',' || c == '<' || c == '>' || c == '(' || c == ')')
            {
                if (!ToolUtilities.isStringEmpty(sec))
                {
                    s += getSimpleName(sec);
                    sec = "";
                }
                s += c;
            }
            else
            {
                sec = sec + c;
            }
        }
        if (!ToolUtilities.isStringEmpty(sec))
        {
            s += getSimpleName(sec);
        }
        return s;
    }

    /**
     * Start of the statement around pos: one past the last '{' or ';' at or before pos, whichever
     * comes later. For "a;{b" and pos 3, the '{' at 2 gives 3. Returns -1 when neither occurs.
     */
    public static int getSyntaxStart(String sCode, int pos)
    {
        int iBlockStart = sCode.lastIndexOf("{", pos);
        if (iBlockStart >= 0)
        {
            iBlockStart++;
        }
        int iLastStatement = sCode.lastIndexOf(";", pos);
        if (iLastStatement >= 0)
        {
            iLastStatement++;
        }
        return Math.max(iBlockStart, iLastStatement);
    }
    
    /**
     * Name of the first type in the first kept unit, or null when there is none.
     */
    public String getMainClassName()
    {
        if(ToolUtilities.isObjectEmpty(this.getCompilationUnits()) || 
                ToolUtilities.isObjectEmpty(this.getCompilationUnits().get(0).types))
        {
            return null;
        }
        return new String(this.getCompilationUnits().get(0).types[0].name);
    }
    
    /**
     * Package of the first kept unit as dotted text, or "" when there is none.
     */
    public String getPackageName()
    {
        ImportReference pkg = getCurrentPackage();
        return pkg == null ? "" : pkg.toString();
    }

    public ImportReference getCurrentPackage()
    {
        CompilationUnitDeclaration unit = this.getOneCompilationUnit();
        if (unit != null)
        {
            return unit.currentPackage;
        }
        return null;
    }

    /**
     * {com, a} gives "com.a"; null or empty gives "".
     */
    public static String convertPackageName(char[][] pkgChar)
    {
        String s = "";
        if (pkgChar != null)
        {
            for (char[] p : pkgChar)
            {
                s += new String(p) + ".";
            }
        }
        if (s.endsWith("."))
        {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    
    /**
     * Loader holding every class of the latest compile, keyed by dotted name. Each class carries
     * sourceKey as a SourceDebugExtension when the key is not empty. needBaseLoader makes this
     * instance's loader the parent.
     */
    public LvClassLoader createClassLoader(String sourceKey, boolean needBaseLoader) throws IOException
    {
        LvClassLoader newLoader = needBaseLoader ? new LvClassLoader(this.getClassLoader()) : new LvClassLoader();
        if (this._result != null && this._result.getResults() != null)
        {
            for (CompilationResult rs : this._result.getResults().values())
            {
                if (rs.getClassFiles() != null)
                {
                    for (ClassFile clsFile : rs.getClassFiles())
                    {
                        newLoader.addClassByte(compoundChar2String(clsFile.getCompoundName(), "."),
                                saveClassFile(clsFile, sourceKey));
                    }
                }
            }
        }
        return newLoader;
    }

    /**
     * "[Ljava.lang.String;" gives "java.lang.String". Primitive and multidimensional arrays, and
     * non-arrays, give null.
     */
    public static String getArrayLeafClass(Class arrayClazz)
    {
        if (arrayClazz.isArray())
        {
            String fullName = arrayClazz.getName();
            if (fullName.startsWith("[L") && fullName.endsWith(";"))
            {
                return fullName.substring(2, fullName.length() - 1);
            }
        }
        return null;
    }

    /**
     * Compiles the code in a fresh instance as a unit named test and joins its package with its
     * first type name; for example, "com.a" and "B" give "com.a.B".
     */
    public static String getFullClassNameByCompile(char[] code) throws IOException
    {
        LvJavac c = new LvJavac();
        CompilationUnit unit = new CompilationUnit(code, "test", "UTF-8");
        LvCompileResult cmp = c.compile(unit);
        String mainClass = cmp.getLvJavac().getMainClassName();
        return getFullClassName(cmp.getLvJavac().getPackageName(), mainClass);
    }
    
    /**
     * Adds each class of one result to the loader, using the class's own dotted name as its source
     * key.
     */
    public static void loadIntoClassLoader(CompilationResult cmpRs, LvClassLoader loader)
            throws IOException
    {
        for (ClassFile clsFile : cmpRs.getClassFiles())
        {
            String fullClass = compoundChar2String(clsFile.getCompoundName(), ".");
            loader.addClassByte(fullClass, saveClassFile(clsFile, fullClass));
        }
    }

    /**
     * Text summary of one result: the file name, the compiled type names, and the problems with
     * their kinds and lines.
     */
    public static String printResult(CompilationResult rs)
    {
        StringBuffer buffer = new StringBuffer();
        if (rs.fileName != null)
        {
            buffer.append("Filename : ").append(rs.fileName).append('\n');
        }
        if (rs.compiledTypes != null)
        {
            buffer.append("COMPILED type(s)" + "\t\n");
            for (Object typeName : rs.compiledTypes.keySet())
            {
                buffer.append("\t - ").append((char[]) typeName).append("\n");
            }
        }
        else
        {
            buffer.append("No COMPILED type\n");
        }
        if (rs.problems != null)
        {
            buffer.append(rs.problemCount).append(" PROBLEM(s) detected " + "\n");
            for (int i = 0; i < rs.problemCount; i++)
            {
                buffer.append("\t - ").append(printProblem(rs.problems[i])).append("\n");
            }
        }
        else
        {
            buffer.append("No PROBLEM\n");
        }
        return buffer.toString();
    }

    /**
     * Prefixes errors with ERROR: and warnings with WARN:, then adds the problem and its line.
     */
    public static String printProblem(CategorizedProblem prob)
    {
        StringBuffer sb = new StringBuffer();
        if (prob.isError())
        {
            sb.append("ERROR:");
        }
        else if (prob.isWarning())
        {
            sb.append("WARN:");
        }
        sb.append(prob);
        sb.append("(Line:").append(prob.getSourceLineNumber()).append(")");
        return sb.toString();
    }

    /**
     * Builds a method header from a reflection Method and the pairs from parseParamString:
     * modifiers, simple return type, name, then parameters named by their type's first letter in
     * lowercase plus their position, then the throws clause. For a public static int parse with
     * [(java.lang.String, "")] that throws IOException, the result is "public static int
     * parse(String s1) throws IOException".
     */
    public static String method2Code(Method mth, List<Pair<String, String>> params)
    {
        String mod = Modifier.isStatic(mth.getModifiers()) ? "static " : "";
        if (Modifier.isPublic(mth.getModifiers()))
        {
            mod = "public " + mod;
        }
        else if (Modifier.isProtected(mth.getModifiers()))
        {
            mod = "protected " + mod;
        }
        else if (Modifier.isPrivate(mth.getModifiers()))
        {
            mod = "private " + mod;
        }
        if (Modifier.isSynchronized(mth.getModifiers()))
        {
            mod += " synchronized ";
        }
        String ret = mth.getReturnType() == null ? "void" : mth.getReturnType().getSimpleName();
        String sName = mod + ret + " " + mth.getName() + "(";
        if (!ToolUtilities.isObjectEmpty(params))
        {
            for (int i = 0; i < params.size(); i++)
            {
                if (i > 0)
                {
                    sName += ", ";
                }
                String temp = params.get(i).right;
                temp = convertParam2Simple(temp);
                String clsN = getSimpleName(params.get(i).left);
                if (!ToolUtilities.isStringEmpty(temp))
                {
                    clsN = clsN + "<" + temp + ">";
                }
                String p1 = "" + clsN.charAt(0);
                p1 = p1.toLowerCase();
                sName += clsN + " " + p1 + (i + 1);
            }
        }
        sName = sName + ")";
        Class[] exps = mth.getExceptionTypes();
        if (!ToolUtilities.isObjectEmpty(exps))
        {
            sName += " throws ";
            for (int i = 0; i < exps.length; i++)
            {
                if (i > 0)
                {
                    sName += ", ";
                }
                sName += exps[i].getSimpleName();
            }
        }
        return sName;
    }
    
    /**
     * Field declaration text with a negative serial number taken from allocSerialNo.
     */
    public static String genSerialVersionUID()
    {
        return "private static final long serialVersionUID = -" + allocSerialNo() + "L;";
    }
    
    /**
     * Number from ToolUtilities.randomInt(16).
     */
    public static long allocSerialNo()
    {
        return ToolUtilities.randomInt(16);
    }

    /**
     * Visitor for searchSyntax: process sees each node and returns true to skip that node's
     * children.
     */
    public interface SyntaxFinder
    {
        boolean process(Object obj);
    }

}
