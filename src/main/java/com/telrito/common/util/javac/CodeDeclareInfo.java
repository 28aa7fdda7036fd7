/*
 * Models one code declaration or reference, such as a type, field, method, argument, local
 * variable, initializer block or other expression, as a tree node for code assistance. Eclipse JDT
 * compiler AST nodes and bindings are turned into these nodes by the static convert methods. Those
 * methods dispatch on the runtime class, fill in names, modifiers, source positions and the
 * declaring class, and add method arguments as children. They then fill the resolved type from the
 * member's binding, resolvedType or type field. Getters then answer kind checks, visibility,
 * source ranges, a java.lang.Class for the type, and a key built from a method name and its
 * argument types.
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.IntRange;
import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.internal.compiler.ast.ASTNode;
import org.eclipse.jdt.internal.compiler.ast.AllocationExpression;
import org.eclipse.jdt.internal.compiler.ast.Argument;
import org.eclipse.jdt.internal.compiler.ast.ConstructorDeclaration;
import org.eclipse.jdt.internal.compiler.ast.Expression;
import org.eclipse.jdt.internal.compiler.ast.FieldDeclaration;
import org.eclipse.jdt.internal.compiler.ast.Initializer;
import org.eclipse.jdt.internal.compiler.ast.LocalDeclaration;
import org.eclipse.jdt.internal.compiler.ast.MessageSend;
import org.eclipse.jdt.internal.compiler.ast.MethodDeclaration;
import org.eclipse.jdt.internal.compiler.ast.TypeDeclaration;
import org.eclipse.jdt.internal.compiler.lookup.ArrayBinding;
import org.eclipse.jdt.internal.compiler.lookup.BaseTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.BinaryTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.FieldBinding;
import org.eclipse.jdt.internal.compiler.lookup.LocalTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.MethodBinding;
import org.eclipse.jdt.internal.compiler.lookup.ParameterizedTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.ProblemMethodBinding;
import org.eclipse.jdt.internal.compiler.lookup.SourceTypeBinding;
import org.eclipse.jdt.internal.compiler.lookup.TypeBinding;

public class CodeDeclareInfo implements Serializable {
	private static final long serialVersionUID = 3905549260583017548L;
	/**
	 * Kind codes stored in _type and compared by the isXxx methods; OTHER is set well apart from
	 * the consecutive values 0 to 6.
	 */
	public static final int BASE_TYPE = 0;
	public static final int TYPE = BASE_TYPE + 1;
	public static final int FIELD = BASE_TYPE + 2;
	public static final int METHOD = BASE_TYPE + 3;
	public static final int ARGUMENT = BASE_TYPE + 4;
	public static final int VARIALBE = BASE_TYPE + 5;
	public static final int INITIAL_BLOCK = BASE_TYPE + 6;
	public static final int OTHER = BASE_TYPE + 10000;
	/**
	 * Display name. For a converted binary type this is the full class name, while _codeText holds
	 * the simple name.
	 */
	String _name = "";
	String _declarationName = "";
	String _codeText = "";
	/**
	 * Null means getCodeAssist falls back to _codeText.
	 */
	String _codeAssist = null;
	int _type = TYPE;
	boolean _isStatic = false;// 是否是静态的
	/**
	 * Public bits from java.lang.reflect.Modifier until a converted member supplies its own
	 * modifiers.
	 */
	int _modifier = Modifier.PUBLIC;
	/**
	 * -1 marks an unknown position; hasValidPosition needs both ends to be 0 or more.
	 */
	int _sourceStart = -1;
	int _sourceEnd = -1;
	String _declareClass = null;
	/**
	 * Resolved type name with any trailing "[]" removed; whether it was an array is kept only in
	 * _isArray.
	 */
	String _myType = null;
	boolean _isArray = false;
	/**
	 * Stays null until the first child is added; for methods and message sends the children are
	 * the arguments, in order.
	 */
	List<CodeDeclareInfo> _lstChild = null;

	public CodeDeclareInfo(String name, String codeText, int type) {
		this._name = name;
		this._codeText = codeText;
		this._type = type;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getDeclarationName() {
		return _declarationName;
	}

	public void setDeclarationName(String _declarationName) {
		this._declarationName = _declarationName;
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		this._type = type;
	}

	public String getCodeText() {
		return _codeText;
	}

	public void setCodeText(String codeText) {
		this._codeText = codeText;
	}

	public String getCodeAssist() {
		return _codeAssist == null ? getCodeText() : _codeAssist;
	}

	public void setCodeAssist(String codeAssist) {
		this._codeAssist = codeAssist;
	}

	@Override
	public String toString() {
		if (ToolUtilities.isStringEmpty(getDeclareClass()))
			return _name;
		// Gives "name - declareClass", for example "length - java.lang.String".
		return new StringBuffer().append(_name).append(" - ").append(getDeclareClass()).toString();
	}

	/** 是否是基础类型声明 */
	public boolean isBaseType() {
		return this.getType() == BASE_TYPE;
	}

	/** 是否是类型、类、接口声明 */
	public boolean isType() {
		return this.getType() == TYPE;
	}

	/** 是否是方法声明 */
	public boolean isMethod() {
		return this.getType() == METHOD;
	}

	/** 是否是类中定义的变量 */
	public boolean isField() {
		return this.getType() == FIELD;
	}

	/** 是否是初始化模块 */
	public boolean isInitialBlock() {
		return this.getType() == INITIAL_BLOCK;
	}

	/** 是否是方法中定义的参数 */
	public boolean isArgument() {
		return this.getType() == ARGUMENT;
	}

	/** 是否是类中方法中定义的变量 */
	public boolean isVariable() {
		return this.getType() == VARIALBE;
	}

	/**
	 * Kinds without a case here, such as INITIAL_BLOCK and OTHER, get an empty prefix. Children
	 * recurse with the same "\n ---- " prefix, so depth is not shown, for example "method : foo\n
	 * ---- arg : x".
	 */
	public String toLogString() {
		String sType = "";
		switch (this.getType()) {
			case BASE_TYPE:
				sType = "base type : ";
				break;
			case TYPE:
				sType = "type : ";
				break;
			case FIELD:
				sType = "field : ";
				break;
			case METHOD:
				sType = "method : ";
				break;
			case ARGUMENT:
				sType = "arg : ";
				break;
			case VARIALBE:
				sType = "var : ";
				break;
		}
		String sRet = sType + _name;
		if (this._lstChild != null) {
			for (CodeDeclareInfo child : this._lstChild) {
				if (child != null)
					sRet += "\n ---- " + child.toLogString();
			}
		}
		return sRet;
	}

	/** 是否是静态的属性、方法、静态代码块 */
	public boolean isStatic() {
		return _isStatic;
	}

	public void setIsStatic(boolean isStatic) {
		this._isStatic = isStatic;
	}

	public List<CodeDeclareInfo> getChildren() {
		return _lstChild;
	}

	/**
	 * Returns null both when there are no children and when idx is at or past the end.
	 */
	public CodeDeclareInfo getChild(int idx) {
		if (this._lstChild != null && this._lstChild.size() > idx) {
			return this._lstChild.get(idx);
		}
		return null;
	}

	public boolean hasChildren() {
		return !ToolUtilities.isObjectEmpty(_lstChild);
	}

	/**
	 * Stores the caller's list itself, so later changes made through either reference show in
	 * both.
	 */
	public void setChildren(List<CodeDeclareInfo> lstChild) {
		this._lstChild = lstChild;
	}

	public void addChild(CodeDeclareInfo child) {
		if (child == null)
			return;
		if (this._lstChild == null) {
			this._lstChild = new ArrayList<>();
		}
		this._lstChild.add(child);
	}

	/**
	 * Resets to null rather than emptying, so getChildren returns null afterwards.
	 */
	public void clearChild() {
		this._lstChild = null;
	}

	/**
	 * Copies the elements into this node's own list; a null or empty argument leaves the children
	 * unchanged.
	 */
	public void addChildren(List<CodeDeclareInfo> children) {
		if (ToolUtilities.isObjectEmpty(children))
			return;
		if (this._lstChild == null) {
			this._lstChild = new ArrayList<>();
		}
		this._lstChild.addAll(children);
	}

	/** 定义开始，如果是方法，从方法名位置开始，忽略参数名 */
	public int getSourceStart() {
		return _sourceStart;
	}

	public void setSourceStart(int startDeclarePos) {
		this._sourceStart = startDeclarePos;
	}

	/** 定义结束 */
	public int getSourceEnd() {
		return _sourceEnd;
	}

	public void setSourceEnd(int endDeclarePos) {
		this._sourceEnd = endDeclarePos;
	}

	public boolean hasValidPosition() {
		return this._sourceStart >= 0 && this._sourceEnd >= 0;
	}

	/**
	 * Null when either end is still -1.
	 */
	public IntRange getValideRange() {
		if (!hasValidPosition())
			return null;
		return new IntRange(this.getSourceStart(), this.getSourceEnd());
	}

	public int getModifier() {
		return _modifier;
	}

	public void setModifier(int modifier) {
		this._modifier = modifier;
	}

	public String getMyType() {
		return _myType;
	}

	/** 资源虚拟类型，包含数组 */
	public void setMyType(String rsvType) {
		this._myType = rsvType;
	}

	/** 获取myType所对应的java.lang.Class，类型为空时返回null */
	public Class getMyTypeClass() throws ClassNotFoundException {
		if (isNull())
			return Object.class;
		String sType = getMyType();
		if (ToolUtilities.isStringEmpty(sType) && (isType() || isBaseType()))
			sType = getName();
		if (ToolUtilities.isStringEmpty(sType))
			return null;

		// Primitive names cannot be loaded through Class.forName, so they are mapped by hand and
		// returned before the array check.
		if (ToolUtilities.isStringEqual(sType, "boolean"))
			return boolean.class;
		if (ToolUtilities.isStringEqual(sType, "int"))
			return int.class;
		if (ToolUtilities.isStringEqual(sType, "short"))
			return short.class;
		if (ToolUtilities.isStringEqual(sType, "long"))
			return long.class;
		if (ToolUtilities.isStringEqual(sType, "float"))
			return float.class;
		if (ToolUtilities.isStringEqual(sType, "double"))
			return double.class;
		if (ToolUtilities.isStringEqual(sType, "char"))
			return char.class;
		if (ToolUtilities.isStringEqual(sType, "byte"))
			return byte.class;

		Class clsType = Class.forName(sType);
		// Only one array dimension is added, for example "java.lang.String" with the array flag
		// set gives String[].class.
		if (isArray()) {
			return Array.newInstance(clsType, 0).getClass();
		}
		return clsType;
	}

	/** myType是否是数组类型 */
	public boolean isArray() {
		return this._isArray;
	}

	public void setIsArray(boolean isArray) {
		this._isArray = isArray;
	}

	public boolean isNull() {
		return ToolUtilities.isStringEqual(this.getName(), "null");
	}

	public boolean isPublic() {
		return Modifier.isPublic(this.getModifier());
	}

	public boolean isProtected() {
		return Modifier.isProtected(this.getModifier());
	}

	public boolean isPrivate() {
		return Modifier.isPrivate(this.getModifier());
	}

	/**
	 * Uses the simple type name for the name, code text, declaration name and declaring class
	 * alike, with the type's source range.
	 */
	public static CodeDeclareInfo convert(TypeDeclaration typeDec) {
		CodeDeclareInfo dec = new CodeDeclareInfo(new String(typeDec.name), new String(typeDec.name), TYPE);
		dec.setDeclarationName(new String(typeDec.name));
		dec.setDeclareClass(new String(typeDec.name));
		dec.setSourceStart(typeDec.sourceStart());
		dec.setSourceEnd(typeDec.sourceEnd());
		return dec;
	}

	public static CodeDeclareInfo convert(Object member) {
		return convert(null, member);
	}

	/**
	 * The branch order matters because the JDT classes inherit from each other. Initializer is
	 * checked before its superclass FieldDeclaration, and Argument before its superclass
	 * LocalDeclaration. Among bindings, LocalTypeBinding is checked before SourceTypeBinding. Any
	 * object outside these branches returns null. parentObj is passed only to
	 * LvJavac.getMemberAssistCode.
	 */
	public static CodeDeclareInfo convert(Object parentObj, Object member) {
		String sReadName = LvJavac.getMemberReadableName(member);// 相关说明参考MethodBinding类中注释
		boolean isStatic = LvJavac.isMemberStatic(member);
		CodeDeclareInfo info = null;
		if (member instanceof MethodBinding) {
			// For an unresolved call that has a best candidate, the candidate is described
			// instead.
			if (member instanceof ProblemMethodBinding
					&& ((ProblemMethodBinding) member).closestMatch != null)
				return convert(parentObj, ((ProblemMethodBinding) member).closestMatch);
			MethodBinding meth = (MethodBinding) member;
			info = new CodeDeclareInfo(sReadName,
					LvJavac.getMemberCode(meth), METHOD);
			info.setCodeAssist(LvJavac.getMemberAssistCode(parentObj, meth));
			info.setModifier(meth.modifiers);
			// For a method declared in a local type binding, the node takes the name and declaring
			// class of that type's superclass.
			if (meth.declaringClass instanceof LocalTypeBinding) {
				info.setName(new String(meth.declaringClass.superclass().sourceName));
				info.setDeclarationName(new String(meth.declaringClass.superclass().sourceName));
				info.setDeclareClass(LvJavac.compoundChar2String(meth.declaringClass.superclass().compoundName, "."));
			} else {
				info.setDeclarationName(LvJavac.getBindingDeclareName(meth));
				info.setDeclareClass(LvJavac.compoundChar2String(meth.declaringClass.compoundName, "."));
			}
			char[][] params = meth.parameterNames;
			if (params != null)
				for (int i = 0; i < params.length; i++) {
					char[] param = params[i];
					// Pairs each parameter name with the parameter type at the same index. The
					// type is converted through the TypeBinding branch, so the child's
					// declareClass is the type name that getJavaDocKey reads, and the name and
					// code text are then replaced with the parameter name.
					if (meth.parameters != null && i >= 0 && i < meth.parameters.length) {
						CodeDeclareInfo paramInfo = convert(meth.parameters[i]);
						paramInfo.setName(new String(param));
						paramInfo.setCodeText(new String(param));
						info.addChild(paramInfo);
					}
				}
		} else if (member instanceof org.eclipse.jdt.internal.compiler.lookup.FieldBinding) {
			FieldBinding f = ((FieldBinding) member);
			info = new CodeDeclareInfo(sReadName, LvJavac.getMemberCode(member), FIELD);
			info.setDeclarationName(LvJavac.getBindingDeclareName(f));
			if (f.declaringClass != null)
				info.setDeclareClass(LvJavac.compoundChar2String((f.declaringClass.compoundName), "."));
			info.setModifier(f.modifiers);
			// A failure here leaves the positions at -1, so the reflective fallback after the
			// branches is tried instead.
			try {
				if (((FieldBinding) member).sourceField() != null) {
					info.setSourceStart(((FieldBinding) member).sourceField().sourceStart());
					info.setSourceEnd(((FieldBinding) member).sourceField().sourceEnd());
				}
			} catch (Throwable e) {
				// ignore this
			}
		} else if (member instanceof Initializer) {
			info = new CodeDeclareInfo(sReadName, LvJavac.getMemberCode(member), INITIAL_BLOCK);
			info.setCodeAssist(LvJavac.getMemberAssistCode(parentObj, member));
			info.setDeclarationName("{...}");
		} else if (member instanceof FieldDeclaration) {
			info = new CodeDeclareInfo(sReadName, LvJavac.getMemberCode(member), FIELD);
			info.setDeclarationName(new String(((FieldDeclaration) member).name));
			info.setModifier(((FieldDeclaration) member).modifiers);
			if (((FieldDeclaration) member).binding != null)
				info.setDeclareClass(LvJavac
						.compoundChar2String((((FieldDeclaration) member).binding.declaringClass.compoundName), "."));
		} else if (member instanceof MethodDeclaration) {
			String sCode = LvJavac.getMemberCode(member);
			MethodDeclaration mth = (MethodDeclaration) member;
			info = new CodeDeclareInfo(sReadName, sCode, METHOD);
			info.setCodeAssist(LvJavac.getMemberAssistCode(parentObj, member));
			info.setModifier(mth.modifiers);
			info.setDeclarationName(new String(mth.selector));
			info.setSourceStart(mth.sourceStart());
			// The range covers only the method name, for example a sourceStart of 120 with
			// selector "run" gives an end of 123.
			info.setSourceEnd(mth.sourceStart() + mth.selector.length);
			if (((MethodDeclaration) member).binding != null)
				info.setDeclareClass(LvJavac
						.compoundChar2String((((MethodDeclaration) member).binding.declaringClass.compoundName), "."));
		} else if (member instanceof ConstructorDeclaration) {
			info = new CodeDeclareInfo(sReadName, LvJavac.getMemberCode(member), METHOD);
			info.setCodeAssist(LvJavac.getMemberAssistCode(parentObj, member));
			info.setDeclarationName(new String(((ConstructorDeclaration) member).selector));
			info.setModifier(((ConstructorDeclaration) member).modifiers);
			if (((ConstructorDeclaration) member).binding != null)
				info.setDeclareClass(LvJavac.compoundChar2String(
						(((ConstructorDeclaration) member).binding.declaringClass.compoundName), "."));
		} else if (member instanceof Expression) {
			Expression exp = (Expression) member;
			info = new CodeDeclareInfo(sReadName, LvJavac.getMemberCode(member), OTHER);
			info.setDeclarationName(exp.toString());
			info.setSourceStart(exp.sourceStart());
			info.setSourceEnd(exp.sourceEnd());
			// A message send becomes a METHOD node named by its selector, and each argument
			// expression is converted recursively, without a parent, into a child.
			if (exp instanceof MessageSend) {
				MessageSend msgS = (MessageSend) exp;
				info.setDeclarationName(new String(msgS.selector));
				info.setType(METHOD);
				if (msgS.binding != null) {
					info.setModifier(msgS.binding.modifiers);
					info.setDeclareClass(
							LvJavac.compoundChar2String((msgS.binding.declaringClass.compoundName), "."));
				}
				if (!ToolUtilities.isObjectEmpty(msgS.arguments))
					for (Expression argExp : msgS.arguments) {
						info.addChild(convert(argExp));
					}
			} else if (member instanceof AllocationExpression) {
				AllocationExpression alloc = ((AllocationExpression) exp);
				info.setType(METHOD);
				if (alloc.binding != null) {
					info.setModifier(alloc.binding.modifiers);
					info.setDeclareClass(
							LvJavac.compoundChar2String((alloc.binding.declaringClass.compoundName), "."));
				}
				if (!ToolUtilities.isObjectEmpty(alloc.arguments))
					for (Expression argExp : ((AllocationExpression) exp).arguments) {
						info.addChild(convert(argExp));
					}
			}
		} else if (member instanceof Argument) {
			Argument arg = (Argument) member;
			info = new CodeDeclareInfo(new String(arg.name), new String(arg.name), ARGUMENT);
			info.setDeclarationName(ToolUtilities.getString(arg.name, ""));
		} else if (member instanceof LocalDeclaration) {
			LocalDeclaration dec = (LocalDeclaration) member;
			info = new CodeDeclareInfo(new String(dec.name), new String(dec.name), VARIALBE);
			info.setDeclarationName(ToolUtilities.getString(((LocalDeclaration) member).name, ""));
		} else if (member instanceof TypeBinding) {
			// This generic node is kept only when none of the subtype branches below replaces it.
			TypeBinding typ = (TypeBinding) member;
			final String simpleName = new String(typ.sourceName());
			final String longName = new String(typ.readableName());
			info = new CodeDeclareInfo(simpleName, longName, TYPE);
			info.setMyType(longName);
			info.setDeclareClass(longName);
			if (member instanceof BaseTypeBinding) {
				BaseTypeBinding type = (BaseTypeBinding) member;
				String sFullClassName = new String(type.simpleName);
				info = new CodeDeclareInfo(sFullClassName, sFullClassName, BASE_TYPE);
				info.setDeclarationName(LvJavac.getBindingDeclareName(type));
				info.setDeclareClass(sFullClassName);
				info.setMyType(sFullClassName);
			} else if (member instanceof LocalTypeBinding) {
				// 内部类型定义
				LocalTypeBinding type = (LocalTypeBinding) member;
				String sFullClassName = LvJavac.compoundChar2String(type.superclass.compoundName, ".");
				info = new CodeDeclareInfo(sFullClassName, sFullClassName, TYPE);
				info.setDeclarationName(LvJavac.getBindingDeclareName(type));
				info.setDeclareClass(sFullClassName);
				info.setMyType(sFullClassName);
			} else if (member instanceof SourceTypeBinding) {
				SourceTypeBinding stb = (SourceTypeBinding) member;
				String sFullClass = LvJavac.compoundChar2String(stb.compoundName, ".");
				info = new CodeDeclareInfo(sFullClass, new String(stb.sourceName), TYPE);
				info.setDeclarationName(LvJavac.getBindingDeclareName(stb));
				info.setMyType(sFullClass);
			} else if (member instanceof ParameterizedTypeBinding) {
				ParameterizedTypeBinding srcB = (ParameterizedTypeBinding) member;
				String sFullClass = LvJavac.compoundChar2String(srcB.compoundName, ".");
				info = new CodeDeclareInfo(sFullClass, new String(srcB.sourceName), TYPE);
				info.setDeclarationName(LvJavac.getBindingDeclareName(srcB));
				info.setMyType(sFullClass);
			} else if (member instanceof BinaryTypeBinding) {
				// TODO: 没有处理，同一个name在不同的包中都存在，多个class没有显示出来
				BinaryTypeBinding type = (BinaryTypeBinding) member;
				String sFullClassName = LvJavac.compoundChar2String(type.compoundName, ".");
				info = new CodeDeclareInfo(sFullClassName, LvJavac.getClassNameFromFull(sFullClassName), TYPE);
				info.setModifier(type.modifiers);
				info.setDeclarationName(LvJavac.getBindingDeclareName(type));
				info.setDeclareClass(sFullClassName);
				info.setMyType(sFullClassName);
			} else if (member instanceof ArrayBinding) {
				ArrayBinding arrType = (ArrayBinding) member;
				// Describes the leaf element type, then forces TYPE, since a primitive leaf would
				// be BASE_TYPE, and marks it as an array.
				info = convert(arrType.leafComponentType());
				info.setType(TYPE);
				info.setIsArray(true);
			}

		} else if (member instanceof ASTNode) {
			ASTNode node = (ASTNode) member;
			info = new CodeDeclareInfo(node.toString(), node.toString(), OTHER);
		} else {
			return null;
		}
		// Branches that set no range fall back to reading the member's sourceStart and sourceEnd
		// fields by reflection, with -1 when a field is absent.
		if (!info.hasValidPosition()) {
			info.setSourceStart(ToolUtilities.getInteger(ToolUtilities.getFieldValue(member, "sourceStart"), -1));
			info.setSourceEnd(ToolUtilities.getInteger(ToolUtilities.getFieldValue(member, "sourceEnd"), -1));
		}
		// setup static
		info.setIsStatic(isStatic);
		String myClassType = null;
		// Tries the binding field, then resolvedType, then type, and stops at the first that gives
		// a non-empty name.
		Object binding = ToolUtilities.getFieldValue(member, "binding");
		if (binding != null) {
			myClassType = LvJavac.getBindingType(binding);
		}
		if (ToolUtilities.isStringEmpty(myClassType)) {
			Object rsvType = ToolUtilities.getFieldValue(member, "resolvedType");
			if (rsvType != null)
				myClassType = LvJavac.getBindingType(rsvType);
		}
		if (ToolUtilities.isStringEmpty(myClassType)) {
			Object type = ToolUtilities.getFieldValue(member, "type");
			if (type != null)
				myClassType = LvJavac.getBindingType(type);
		}
		if (!ToolUtilities.isStringEmpty(myClassType)) {
			// Strips every trailing "[]" but keeps only a flag, for example "java.lang.String[][]"
			// becomes "java.lang.String" with the array flag set.
			while (myClassType.endsWith("[]")) {
				info.setIsArray(true);
				myClassType = myClassType.substring(0, myClassType.length() - 2);
			}
			info.setMyType(myClassType);
		}
		return info;
	}

	public String getDeclareClass() {
		return _declareClass;
	}

	public void setDeclareClass(String _declareClass) {
		this._declareClass = _declareClass;
	}

	/**
	 * Non-methods use their code text. A method key joins its declaration name and each argument's
	 * declaring class with "-". For example, foo(String s, int n) gives
	 * "foo-java.lang.String-int-" when String is a binary type, and a method with no arguments
	 * gives "foo--".
	 */
	public String getJavaDocKey() {
		if (!isMethod())
			return getCodeText();
		String nm = getDeclarationName() + "-";
		List<CodeDeclareInfo> lstArgs = getChildren();
		if (!ToolUtilities.isObjectEmpty(lstArgs))
			for (CodeDeclareInfo dec : lstArgs) {
				nm += dec.getDeclareClass() + "-";
			}
		else
			nm += "-";
		return nm;
	}
}
