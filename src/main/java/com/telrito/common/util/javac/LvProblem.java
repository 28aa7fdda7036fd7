/*
 * Keeps a standalone, serializable copy of a compiler problem. The copying constructor reads every
 * value out of a JDT CategorizedProblem, and the getters return those stored values.
 * errorReportSource renders the problem's source line with a caret marker under the problem range.
 * toXml and fromXml convert to and from a dom4j "problem" element that has an "arguments" child,
 * and the two must agree on attribute names.
 */
package com.telrito.common.util.javac;

import com.telrito.common.util.ToolUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.internal.compiler.util.Messages;
import org.eclipse.jdt.internal.compiler.util.Util;

/*
 * 编译错误
 */
@SuppressWarnings("rawtypes")
public class LvProblem extends CategorizedProblem implements Serializable {
	private static final long serialVersionUID = 6283612461457055855L;
	private char[] fileName;
	private int id;
	private int startPosition;
	private int endPosition;
	private int line;
	private String[] arguments;
	private String message;
	/**
	 * Package-private, unlike the fields above; toXml and fromXml, like the rest of the class,
	 * read and write all fields directly.
	 */
	boolean isError;
	boolean isWarn;
	int categoryID;

	private final static String MARKER_TYPE_PROBLEM = "org.eclipse.jdt.core.problem"; //$NON-NLS-1$
	private final static String MARKER_TYPE_TASK = "org.eclipse.jdt.core.task"; //$NON-NLS-1$
	public static final Object[] EMPTY_VALUES = new Object[0];

	/**
	 * Used only by fromXml, which fills every field itself afterwards.
	 */
	protected LvProblem() {
	}

	/**
	 * Takes each value once; later calls on orgProblem are not reflected. The arrays are stored
	 * exactly as the getters returned them, with no copy made here.
	 */
	public LvProblem(CategorizedProblem orgProblem) {
		this.fileName = orgProblem.getOriginatingFileName();
		this.message = orgProblem.getMessage();
		this.id = orgProblem.getID();
		this.arguments = orgProblem.getArguments();
		this.categoryID = orgProblem.getCategoryID();
		this.isError = orgProblem.isError();
		this.isWarn = orgProblem.isWarning();
		this.startPosition = orgProblem.getSourceStart();
		this.endPosition = orgProblem.getSourceEnd();
		this.line = orgProblem.getSourceLineNumber();
	}

	/**
	 * Returns the no-source message when the range is inverted, when both ends are negative, or
	 * when the source is empty. The empty check also keeps length - 1 from becoming -1 below.
	 * Otherwise it returns an " at line N" header, then the source line, then a caret line.
	 */
	public String errorReportSource(char[] unitSource) {
		if (startPosition > endPosition || (startPosition < 0 && endPosition < 0) || unitSource.length == 0)
			return Messages.problem_noSourceInformation;
		// Example: source "a;\n\tfoo(b);" with start 4 and end 6. begin walks back to 3, stopping
		// after the '\n', and end walks forward to 10. Trimming skips the tab so begin becomes 4.
		// The copied text is "foo(b);" and the marker line is "^^^".
		StringBuffer errorBuffer = new StringBuffer();
		errorBuffer.append(' ').append(Messages.bind(Messages.problem_atLine, String.valueOf(this.line))); //$NON-NLS-1$
		errorBuffer.append(Util.LINE_SEPARATOR);
		errorBuffer.append('\t');

		final char SPACE = '\u0020';
		final char MARK = '^';
		final char TAB = '\t';

		// widen the problem range to the whole line it is on
		int begin = startPosition;
		final int length = unitSource.length;
		// Clamps begin to the last index so a start past the end of the source still reads inside
		// the array.
		if (begin >= length)
			begin = length - 1;
		// Walks left until the previous char is a line break or index 0 is reached.
		while (begin > 0) { // 问题开始设置为问题所在行的第一个字符位置
			char c;
			if ((c = unitSource[begin - 1]) == '\n' || c == '\r')
				break;
			begin--;
		}
		int end = endPosition;
		if (end >= length)
			end = length - 1;
		// Walks right until the next char is a line break or the array ends.
		while (end + 1 < length) { // 问题的结束位置设置为问题所在行的最后一个字符位置
			char c;
			if ((c = unitSource[end + 1]) == '\r' || c == '\n')
				break;
			end++;
		}
		// trim the error line

		while (begin <= end) {
			char c;
			if ((c = unitSource[begin]) != ' ' && c != '\t') // 如果开头是空格或tab，问题起始位置向右偏移
				break;
			begin++;
		}
		// copy the error line
		errorBuffer.append(unitSource, begin, end - begin + 1);
		errorBuffer.append(Util.LINE_SEPARATOR).append("\t"); //$NON-NLS-1$
		// pad up to the problem start, then mark the problem range
		for (int i = begin; i < startPosition; i++) {
			errorBuffer.append(unitSource[i] == TAB ? TAB : SPACE);
		}
		// The caret range is clamped to the last source index in the same way as end.
		for (int i = startPosition; i <= (endPosition >= length ? length - 1 : endPosition); i++) {
			errorBuffer.append(MARK);
		}
		return errorBuffer.toString();
	}

	@Override
	public String[] getArguments() {
		return this.arguments;
	}

	@Override
	public int getCategoryID() {
		return this.categoryID;
	}

	@Override
	public int getID() {
		return this.id;
	}

	/**
	 * Maps each category constant to a lowercase label. Any id outside these cases yields null.
	 */
	public String getInternalCategoryMessage() {
		switch (getCategoryID()) {
		case CAT_UNSPECIFIED:
			return "unspecified"; //$NON-NLS-1$
		case CAT_SYNTAX:
			return "syntax"; //$NON-NLS-1$
		case CAT_INTERNAL:
			return "internal"; //$NON-NLS-1$
		case CAT_IMPORT:
			return "import"; //$NON-NLS-1$
		case CAT_BUILDPATH:
			return "buildpath"; //$NON-NLS-1$
		case CAT_RESTRICTION:
			return "restriction"; //$NON-NLS-1$
		case CAT_TYPE:
			return "type"; //$NON-NLS-1$
		case CAT_MEMBER:
			return "member"; //$NON-NLS-1$
		case CAT_POTENTIAL_PROGRAMMING_PROBLEM:
			return "potential programming problem"; //$NON-NLS-1$
		case CAT_NAME_SHADOWING_CONFLICT:
			return "name shadowing conflict"; //$NON-NLS-1$
		case CAT_DEPRECATION:
			return "deprecation"; //$NON-NLS-1$
		case CAT_UNNECESSARY_CODE:
			return "unnecessary code"; //$NON-NLS-1$
		case CAT_UNCHECKED_RAW:
			return "unchecked/raw"; //$NON-NLS-1$
		case CAT_NLS:
			return "nls"; //$NON-NLS-1$
		case CAT_JAVADOC:
			return "javadoc"; //$NON-NLS-1$
		case CAT_CODE_STYLE:
			return "code style"; //$NON-NLS-1$
		}
		return null;
	}

	public String getMarkerType() {
		// Task is the inherited problem id for task tags. Only that id gets the task marker type,
		// and every other id is reported as a plain problem.
		return this.id == Task ? MARKER_TYPE_TASK : MARKER_TYPE_PROBLEM;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public char[] getOriginatingFileName() {
		return this.fileName;
	}

	@Override
	public int getSourceEnd() {
		return this.endPosition;
	}

	@Override
	public int getSourceLineNumber() {
		return this.line;
	}

	@Override
	public int getSourceStart() {
		return this.startPosition;
	}

	@Override
	public boolean isError() {
		return this.isError;
	}

	@Override
	public boolean isWarning() {
		return this.isWarn;
	}

	public void setOriginatingFileName(char[] fileName) {
		this.fileName = fileName;
	}

	public void setSourceEnd(int sourceEnd) {
		this.endPosition = sourceEnd;
	}

	public void setSourceLineNumber(int lineNumber) {
		this.line = lineNumber;
	}

	public void setSourceStart(int sourceStart) {
		this.startPosition = sourceStart;
	}

	@Override
	public String toString() {
		// The printed id keeps only the bits covered by IgnoreCategoriesMask, so category bits
		// carried in the id are dropped.
		String s = "Pb(" + (this.id & IgnoreCategoriesMask) + ") "; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		// The message wins. The arguments are printed only when the message is null, and if both
		// are null only the "Pb(n) " prefix is returned.
		if (this.message != null) {
			s += this.message;
		} else if (this.arguments != null) {
			// no message: list the arguments instead
			for (int i = 0; i < this.arguments.length; i++)
				s += " " + this.arguments[i];
		}
		return s;
	}

	//=====================export===================
	public static Element toXml(LvProblem prob) {
		// Numbers and booleans are written as decimal or "true"/"false" strings, and the message
		// is written as element text. fileName and arguments must be non-null here, because new
		// String and the for-each loop dereference them.
		DocumentFactory doc = DocumentFactory.getInstance();
		Element eleExt = doc.createElement("problem");
		eleExt.setAttributeValue("fileName", new String(prob.fileName));
		eleExt.setAttributeValue("id", prob.id + "");
		eleExt.setAttributeValue("categoryID", prob.categoryID + "");
		eleExt.setAttributeValue("isError", prob.isError + "");
		eleExt.setAttributeValue("isWarn", prob.isWarn + "");
		eleExt.setAttributeValue("startPosition", prob.startPosition + "");
		eleExt.setAttributeValue("endPosition", prob.endPosition + "");
		eleExt.setAttributeValue("line", prob.line + "");
		eleExt.setText(prob.message);

		Element eleArgs = doc.createElement("arguments");
		for (String arg : prob.arguments) {
			Element eleArg = doc.createElement("argument");
			eleArg.setText(arg);
			eleArgs.add(eleArg);
		}
		eleExt.add(eleArgs);
		return eleExt;
	}

	/**
	 * Every attribute written by toXml must be present, since each attribute(...) result is
	 * dereferenced. Its text is parsed through ToolUtilities with the fallbacks given ("", 0,
	 * false).
	 */
	public static LvProblem fromXml(Element ele) {
		LvProblem prob = new LvProblem();
		prob.fileName = ToolUtilities.getString(ele.attribute("fileName").getStringValue(), "").toCharArray();
		prob.id = ToolUtilities.getInteger(ele.attribute("id").getStringValue(), 0);
		prob.categoryID = ToolUtilities.getInteger(ele.attribute("categoryID").getStringValue(), 0);
		prob.isError = ToolUtilities.getBoolean(ele.attribute("isError").getStringValue(), false);
		prob.isWarn = ToolUtilities.getBoolean(ele.attribute("isWarn").getStringValue(), false);
		prob.startPosition = ToolUtilities.getInteger(ele.attribute("startPosition").getStringValue(), 0);
		prob.endPosition = ToolUtilities.getInteger(ele.attribute("endPosition").getStringValue(), 0);
		prob.line = ToolUtilities.getInteger(ele.attribute("line").getStringValue(), 0);
		prob.message = ele.getText();
		List<String> lstArgs = new ArrayList<String>();
		Element eleArgs = ele.element("arguments");
		// When there is no "arguments" child, the list stays empty and arguments becomes an array
		// built from an empty list.
		List lstEle = eleArgs != null ? eleArgs.elements("argument") : new ArrayList();
		if (!ToolUtilities.isObjectEmpty(lstEle)) {
			for (Object eleO : lstEle) {
				// Only Element nodes contribute argument text; any other item in the list is
				// skipped.
				if (!(eleO instanceof Element))
					continue;
				Element eleC = (Element) eleO;
				lstArgs.add(eleC.getText());
			}
		}
		prob.arguments = ToolUtilities.list2Array(lstArgs, String.class);
		return prob;
	}

	/**
	 * True when the id is the inherited PublicClassMustMatchFileName problem id.
	 */
	public static boolean isMainClassUnmatchFile(int problemID) {
		return PublicClassMustMatchFileName == problemID;
	}

	/**
	 * True when the id is the inherited MissingSerialVersion problem id.
	 */
	public static boolean isUndefineSserialVersionUID(int problemID) {
		return MissingSerialVersion == problemID;
	}
	//=====================export===================
}
