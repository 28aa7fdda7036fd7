/*
 * Extends the Eclipse JDT compiler parser so callers can inspect its in-progress state: the raw
 * AST stack, a variable declaration found by name on that stack, and the package declaration of
 * the unit being parsed.
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.ToolUtilities;

import org.eclipse.jdt.internal.compiler.ast.ASTNode;
import org.eclipse.jdt.internal.compiler.ast.AbstractVariableDeclaration;
import org.eclipse.jdt.internal.compiler.ast.ImportReference;
import org.eclipse.jdt.internal.compiler.parser.Parser;
import org.eclipse.jdt.internal.compiler.problem.ProblemReporter;

public class LvParser extends Parser {

	public LvParser(ProblemReporter problemReporter, boolean optimizeStringLiterals) {
		super(problemReporter, optimizeStringLiterals);
	}

	public ASTNode[] getAstStack() {
		return this.astStack;
	}

	/**
	 * Scans the whole stack array from the bottom and returns the first variable declaration with
	 * that exact name; null slots fail the instanceof test and are skipped. Returns null when
	 * nothing matches.
	 */
	public AbstractVariableDeclaration findLocalVariable(String name) {
		ASTNode[] nodes = getAstStack();
		for (ASTNode node : nodes) {
			if (node instanceof AbstractVariableDeclaration) {
				if (ToolUtilities.isStringEqual(name, new String(((AbstractVariableDeclaration) node).name))) {
					return (AbstractVariableDeclaration) node;
				}
			}
		}
		return null;
	}

	/**
	 * Null when the parser has no reference context or the context has no compilation unit.
	 */
	public ImportReference getCurrentPackage() {
		if ((referenceContext != null) && (referenceContext.getCompilationUnitDeclaration() != null)) {
			return referenceContext.getCompilationUnitDeclaration().currentPackage;
		} else {
			return null;
		}
	}
}
