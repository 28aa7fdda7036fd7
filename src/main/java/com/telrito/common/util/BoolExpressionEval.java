package com.telrito.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoolExpressionEval {
	/**
	 * Converts the right operand of the like operator into a regular expression.
	 * %: wild card with a combination of any number of characters
	 * %%: the % sign itself
	 * @param inString
	 * @return
	 */
	public static String getStringExp(String inString) {
		// Other characters pass through unchanged, so regex metacharacters keep their meaning. For
		// example, "a%b%%" gives "a.*b%", "%%%x" gives "%.*x", and a trailing % gives ".*".
		int length = inString.length();
		StringBuffer ret = new StringBuffer();
		char preChar = 0;
		for (int i = 0; i < length; i++) {
			char cc = inString.charAt(i);
			if (cc == '%') {
				if (cc == preChar) {
					ret.append(cc);
					preChar = 0;
				} else {
					preChar = cc;
				}
			} else {
				if (preChar == '%') {
					ret.append(".*");
					preChar = 0;
				}
				ret.append(cc);
			}
		}
		if(preChar == '%'){
			ret.append(".*");
		}

		return ret.toString();
	}
	
	public static void main(String[] args) {
		try {
			String a = "sdfjlkfdgstiweor";
			a.matches(".*fjlk.*");
			String b = "%%%LINK 1%%";

			getStringExp(b);
			String mainString = "RootMD=1;Network=3";
			String subString = "RootMD=1(;.*)?";
			mainString.matches(subString);

			Pattern pp = Pattern.compile(subString);
			Matcher matcher = pp.matcher(mainString);
			matcher.matches();
			
			Pattern p=Pattern.compile("a(b{3,4})(((^b.).*)?)");   
			String inString = "abbbba";
			Matcher kk = p.matcher(inString);
			if(kk.matches()) {
				int numOfKK = kk.groupCount();
				for(int i =0; i<=numOfKK; i++) {
					System.out.println(i+" --->>  " + kk.group(i) );
				}
			}else {
				System.out.println(inString+" is not matched");
			}


			long begintime = System.currentTimeMillis();

			BoolExpressionEval m = new BoolExpressionEval("NENAME in('NE218')  and EVENTID in('Alert','Error')  and MESSAGE like 'RootMD=1(;%)?'" + " and a=5");
			int times = 1000000;
			for (int i = 0; i < times; i++) {
				m.clearAllVariable();
				m.addVariable("NENAME", new StringValue("NE218"));
				m.addVariable("EVENTID", new StringValue("Error"));
				m.addVariable("MESSAGE", new StringValue("RootMD=1;Network=3"));
				m.addVariable("a", 5.0);
				Properties data = new Properties();
				BooleanValue kkkk = m.getValue(data);
				System.out.println(m.expression + "\n result=" + kkkk + " vvv=" + data);

			}
			System.out.println("done");
			long endTime = System.currentTimeMillis();
			System.out.println(" Run " + times + " times :" + (endTime - begintime) + " ms");
			// Divides by times/10000, which is 100 here, so times must be at least 10000 or the
			// integer division by zero throws.
			System.out.println(" Run 10000 times :" + (endTime - begintime) / (times / 10000) + " ms");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getAttrList(String strExpression, List<String> result) throws Exception{
		BoolExpressionEval m = new BoolExpressionEval(strExpression);
		m.getVaribles(result);
	}
	
	public void clearAllVariable() {
		this.variables.clear();
	}
	
	// Variables
	protected static Operator[] operators = null;

	private Node node = null;
	private String expression = null;
	private HashMap<String, Object> variables = new HashMap<String, Object>();
	protected static int calOpNum = 0;

	public BoolExpressionEval() {
		init();
	}

	public BoolExpressionEval(String s) {
		init();
		try {
			setExpression(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		if (operators == null)
			initializeOperators();
	}

	public void addVariable(String v, StringValue val) {
		this.variables.put(v, val);
	}
	
	public void addVariable(String v, double val) {
		addVariable(v, new Double(val));
	}

	public void addVariable(String v, String val) {
		addVariable(v, new StringValue(val));
	}

	public void addVariable(String v, Double val) {
		this.variables.put(v, val);
	}
	
	public void setExpression(String s) throws Exception {
		expression = s;

		// Test parsing, and find if there are some variables
		node = new Node(expression);
	}

	public void reset() {
		node = null;
		expression = null;
		variables = new HashMap<String, Object>();
	}

	public void trace() {
		try {
			node.trace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getVaribles() throws Exception {
		ArrayList<String> set = new ArrayList<String>();
		getVaribles(set);
		return set;
	}
	
	/**
	 * Re-parses the expression, dropping values stored by earlier evaluations. Names are listed
	 * once each, left to right. Numbers, quoted text, in/notin lists and already-defined variables
	 * are not listed.
	 */
	public void getVaribles(List<String> set) throws Exception {
		// Get Variables - Reset the expression before
		node = new Node(expression);
		node.getVaribles(set);
	}

	public BooleanValue getValue() {
		return getValue(null);
	}
	
	/**
	 * Every variable is copied as a string into p first, so p ends up with the inputs plus any
	 * like groups. Returns null when no expression is set or evaluation throws, including when the
	 * top result is not a BooleanValue.
	 */
	public BooleanValue getValue(Properties p) {
		if (expression == null)
			return null;
		try {
			if(p != null){
				Iterator<String> it = variables.keySet().iterator();
				while (it.hasNext()) {
					String keyStr = it.next();
					p.setProperty(keyStr, variables.get(keyStr).toString());
				}
			}
			return (BooleanValue) evaluate(node, p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Evaluate the node
	private static Number evaluate(Node n, Properties p) {
		// Operator nodes store their result with setValue, replacing whatever getData gave them at
		// parse time. A node whose operator got no operands keeps its parse-time value.
		if (n.hasOperator() && n.hasChild()) {
			// If one child and the node has an operator, the node has 1 sub expression
			if (n.getOperator().getType() == Operator.OPERTYPE_ONE_OPERAND) {
				n.setValue(evaluateExpression(n, evaluate(n.getLeft(), p), null, p));
			}
			// 2 children
			else if (n.getOperator().getType() == Operator.OPERTYPE_TWO_OPERAND) {
				n.setValue(evaluateExpression(n, n.getLeft(), n.getRight(), p));
			}
		}
		return n.getValue();
	}

	
	// Evaluate (already evaluated operands)
	private static Number evaluateExpression(Node o, Number f1, Number f2, Properties p) {
		String op = o.getOperator().getOperator();
		Number res = null;
		// Comparisons use doubleValue, so a BooleanValue counts as 1 or 0. "=" uses equals, so a
		// Double 5.0 equals only another Double 5.0.
		if (">".equals(op))
			res = new BooleanValue(f1.doubleValue() > f2.doubleValue());
		else if ("!".equals(op) || "not".equalsIgnoreCase(op))
			res = new BooleanValue(!((BooleanValue) f1).booleanValue());
		else if (">=".equals(op))
			res = new BooleanValue(f1.doubleValue() >= f2.doubleValue());
		else if ("<".equals(op))
			res = new BooleanValue(f1.doubleValue() < f2.doubleValue());
		else if ("<=".equals(op))
			res = new BooleanValue(f1.doubleValue() <= f2.doubleValue());
		else if ("=".equals(op) || "==".equals(op))
			res = new BooleanValue(f1.equals(f2));
		else if ("in".equalsIgnoreCase(op))
			res = new BooleanValue(((StringSetValue) f2).containString((StringValue) f1));
		else if ("notin".equalsIgnoreCase(op))
			res = new BooleanValue(!((StringSetValue) f2).containString((StringValue) f1));
		else if ("like".equalsIgnoreCase(op)) {
			Pattern pattern = Pattern.compile(f2.toString());
			Matcher kk = pattern.matcher(f1.toString());
			if(kk.matches() == false) {
				return BooleanValue.FALSE;
			}else {
				if(p!=null) {
					ArrayList<String> groupValue = new ArrayList<String>();
					int kkNum = kk.groupCount();
					for(int i = 0; i<=kkNum ; i++) {
						groupValue.add(kk.group(i));
					}
					p.put(o.getLeft().nString, groupValue);
				}
				return BooleanValue.TRUE;
			}
		}else if ("or".equalsIgnoreCase(op) || "||".equalsIgnoreCase(op)) {
			if(((BooleanValue) f1).booleanValue()) {
				res = f1;
			}else {
				res = f2;
			}
		}else if ("and".equalsIgnoreCase(op) || "&&".equalsIgnoreCase(op)) {
			if(((BooleanValue) f1).booleanValue()) {
				res = f2;
			}else {
				res = f1;
			}
		}
		
		
		return res;
	}

	// Evaluate (2 operands - not formated)
	private static Number evaluateExpression(Node o, Node f1, Node f2, Properties p) {
		String op = o.getOperator().getOperator();
		Number res = null;
		Number v1 = evaluate(f1, p);

		if (v1 == null)
			throw new RuntimeException("Can't evaluate the value of '" + f1.nString + "'");
		// and/or short-circuit, so the right side is evaluated only when the left does not decide
		// the result. A non-boolean left side fails the cast, and a non-boolean right side throws
		// a RuntimeException.
		if("or".equalsIgnoreCase(op) || "||".equalsIgnoreCase(op)) {
			boolean v11 =((BooleanValue) v1).booleanValue();
			//表达式为真之或则表达式为真
			if(v11) {
				return v1;
			}else {
				//表达式为非则取表达子结式
				Number v2 = evaluate(f2, p);
				if (v2 == null || !(v2 instanceof BooleanValue))
					throw new RuntimeException("Can't evaluate the value of '" + f2.nString + "'");
				return v2;
			}
		}else if("and".equalsIgnoreCase(op) || "&&".equalsIgnoreCase(op)) {
			boolean v11 =((BooleanValue) v1).booleanValue();
			//表达式为非之且则表达式为非
			if(!v11) {
				return v1;
			}else {
				//表达式为真之且则取子结式
				Number v2 = evaluate(f2, p);
				if (v2 == null || !(v2 instanceof BooleanValue))
					throw new RuntimeException("Can't evaluate the value of '" + f2.nString + "'");
				return v2;
			}
		}
		else
		{
			// On a full match with p given, groups 0..groupCount (group 0 is the whole match) are
			// stored as a List under the left operand's text. This replaces the string getValue
			// copied there. For example, the regex RootMD=1(;.*)? on "RootMD=1;Network=3" gives
			// ["RootMD=1;Network=3", ";Network=3"].
			if("like".equalsIgnoreCase(op)) {
				Pattern pattern = Pattern.compile(evaluate(f2, p).toString());
				Matcher kk = pattern.matcher(v1.toString());
				if(kk.matches() == false) {
					return BooleanValue.FALSE;
				}else {
					if(p!=null) {
						ArrayList<String> groupValue = new ArrayList<String>();
						int kkNum = kk.groupCount();
						for(int i = 0; i<=kkNum ; i++) {
							groupValue.add(kk.group(i));
						}
						p.put(f1.getString(), groupValue);
					}
					return BooleanValue.TRUE;
				}
			}
			Number v2 = evaluate(f2, p);
			if (v2 == null)
				throw new RuntimeException("Can't evaluate the value of '" + f2.nString + "'");
			res = evaluateExpression(o, v1, v2, p);
		}

		return res;
	}

	// This function initializes operators
	private void initializeOperators() {
		// This is a shared static table filled by the first instance. calOpNum must equal the
		// count of comparison operators at the front. Longer symbols come before their prefixes
		// (">=" before ">", "==" before "=", "notin" before "not"), because matching uses
		// startsWith and the first hit wins. A lower priority number binds looser.
		operators = new Operator[15];

		// >=, ==, <=, >, <, =
		//注意，这里的calOpNum一定要正确的设置为比较运算符的个数
		calOpNum = 6;
		operators[0] = new Operator(">=", Operator.OPERTYPE_TWO_OPERAND, 20);
		operators[1] = new Operator("==", Operator.OPERTYPE_TWO_OPERAND, 20);
		operators[2] = new Operator("<=", Operator.OPERTYPE_TWO_OPERAND, 20);
		operators[3] = new Operator(">", Operator.OPERTYPE_TWO_OPERAND, 20);
		operators[4] = new Operator("<", Operator.OPERTYPE_TWO_OPERAND, 20);
		operators[5] = new Operator("=", Operator.OPERTYPE_TWO_OPERAND, 20);
		operators[6] = new Operator("and", Operator.OPERTYPE_TWO_OPERAND, 0);
		operators[7] = new Operator("or", Operator.OPERTYPE_TWO_OPERAND, 0);
		operators[8] = new Operator("in", Operator.OPERTYPE_TWO_OPERAND, 20);
		operators[9] = new Operator("notin", Operator.OPERTYPE_TWO_OPERAND, 20);
		operators[10] = new Operator("like", Operator.OPERTYPE_TWO_OPERAND, 20);

		operators[11] = new Operator("!", Operator.OPERTYPE_ONE_OPERAND, 10);
		operators[12] = new Operator("not", Operator.OPERTYPE_ONE_OPERAND, 10);

		operators[13] = new Operator("||", Operator.OPERTYPE_TWO_OPERAND, 0);
		operators[14] = new Operator("&&", Operator.OPERTYPE_TWO_OPERAND, 0);
		
		
	}

	// Return the value of a variable
	public Number getVariable(String s) {
		return (Number)variables.get(s);
	}

	// Get the data (number, quoted string or variable value)
	private Number getData(String s) {
		if (s == null)
			return null;
		Number res = null;
		try {
			res = new Double(Double.parseDouble(s));
		} catch (Exception e) {
			res = getVariable(s);
			if (s.indexOf('\'') >= 0)
				res = new StringValue(s);
		}
		return res;
	}

	protected Operator[] getOperators() {
		return operators;
	}

	// Operator class
	protected class Operator {
		private String op;
		private int type;
		private int priority;

		public static final int OPERTYPE_ONE_OPERAND = 1;
		public static final int OPERTYPE_TWO_OPERAND = 2;

		// Constructor - operator as a string, type of operator (1 or 2 operands), and priority
		public Operator(String o, int t, int p) {
			op = o;
			type = t;
			priority = p;
		}

		public String getOperator() {
			return op;
		}

		public void setOperator(String o) {
			op = o;
		}

		public int getType() {
			return type;
		}

		public int getPriority() {
			return priority;
		}
	}

	// Node (element in the Binary tree)
	protected class Node {
		public String nString = null; // Sub expression
		public Operator nOperator = null; // Operator (null if no operator)
		public Node nLeft = null; // Left operand (if unary operator or 2 operators)
		public Node nRight = null;// Right operand (if 2 operator)
		public Node nParent = null;// Parent
		public int nLevel = 0;
		public Number nValue = null;

		int LEFT = 0; // Left child
		int RIGHT = 1;// Right child

		// Constructors
		public Node(String s) throws Exception {
			// The root is parsed as a left child, so it is never read as an in/notin list.
			init(null, s, 0, LEFT);
		}

		public Node(Node parent, String s, int level, int side) throws Exception {
			init(parent, s, level, side);
		}

		private void init(Node parent, String s, int level, int side) throws Exception {
			// Formalization of the String
			s = s.trim();

			// Remove a set of brackets if around the sub string
			// --------------------------------------------------
			s = removeBrackets(s);
			// Add a zero at the beginning (if there is unary operator + or - at the beginning of the string)
			// ----------------------------------------------------------------------------------------------
			s = addZero(s);
			// If after all it is still not correct (wrong number of brackets), throw an exception
			// -------------------------------------------------------------------------------------
			if (checkBrackets(s) != 0)
				throw new Exception("Wrong number of brackets in [" + s + "]");

			// Set attributes
			// ---------------
			nParent = parent;
			nString = s;
			if(side == RIGHT){
				// The right side of in/notin becomes a StringSetValue of its text with the outer
				// brackets stripped, e.g. "('Alert','Error')" gives "'Alert','Error'". It is never
				// scanned for operators.
				if(nParent != null && (nParent.getOperator().getOperator().equalsIgnoreCase("in") || nParent.getOperator().getOperator().equalsIgnoreCase("notin"))){
					nValue = new StringSetValue(s);
					return;
				}
			}
			// Number literals become Double and quoted text becomes a StringValue. A name already
			// defined as a variable keeps that value for the life of the tree. Anything else stays
			// null and is looked up at evaluation time.
			nValue = getData(s);
			nLevel = level;

			// Find if there is an operator
			int sLength = s.length();
			int inBrackets = 0;

			int startOperator = 0;
			boolean useQuote = false;
			for (int i = 0; i < sLength; i++) {
				// Brackets are counted before quotes are checked, so brackets inside a quoted
				// literal still count and must balance.
				if (s.charAt(i) == '(') {
					inBrackets++;
				} else if (s.charAt(i) == ')') {
					inBrackets--;
				} else if (s.charAt(i) == '\'') {
					useQuote = !useQuote;
				} else if (!useQuote && inBrackets == 0) {
					// Operators are searched at every position outside quotes and brackets, not
					// only at word starts.
					Operator o = getOperator(nString, i);

					
					
					if ((o != null)) {
						// If there is already an operator
						if(nOperator == null || nOperator.getPriority() >= o.getPriority()){
							nOperator = o;
							startOperator = i;
							
							// Skip the rest of the operator so the "=" of ">=" is not matched
							// again at the next position.
							i += (o.getOperator().length() - 1);
						}
					}
				}
			}

			// A unary operator is used only at position 0 and a binary one only past it; any other
			// combination leaves the node without children.
			if (nOperator != null) {
				// Find out if it is a one or two operands operator
				if ((startOperator == 0) && (nOperator.getType() == Operator.OPERTYPE_ONE_OPERAND)) {
					// Check if there are not too much operands
					if (checkBrackets(s.substring(nOperator.getOperator().length())) == 0) {
						nLeft = new Node(this, s.substring(nOperator.getOperator().length()), nLevel + 1, LEFT);
						nRight = null;
					} else
						throw new Exception("Error during parsing... missing brackets in [" + s + "]");
				} else if ((startOperator > 0) && (nOperator.getType() == Operator.OPERTYPE_TWO_OPERAND)) {
					nLeft = new Node(this, s.substring(0, startOperator), nLevel + 1, LEFT);
					String strRight = s.substring(startOperator + nOperator.getOperator().length());
					if("like".equalsIgnoreCase(nOperator.getOperator())) {
						// The like pattern is converted to a regex before it becomes a node.
						strRight = getStringExp(strRight);
					}
					nRight = new Node(this, strRight, nLevel + 1, RIGHT);
				}
			}
		}

		// Return the operator found at the string position, or null
		private Operator getOperator(String s, int start) {
			Operator[] operators = getOperators();
			// get next word
			String temp = s.substring(start);
			temp = getNextWord(temp);
			// Check with all the operators
			for (int i = 0; i < calOpNum; i++)
				if (temp.startsWith(operators[i].getOperator())) {
					return operators[i];
				}
			for (int i = calOpNum; i < operators.length; i++) {
				String op = operators[i].getOperator();
				boolean found = temp.startsWith(op);
				if (found && Character.isLetter(op.charAt(0))) {
					// A word operator must not be part of a longer name, e.g. "not_ready" or "inValue".
					int end = start + op.length();
					found = (start == 0 || !isNameChar(s.charAt(start - 1))) && (end == s.length() || !isNameChar(s.charAt(end)));
				}
				if (found) {
					return operators[i];
				}
			}
			return null;
		}

		private boolean isNameChar(char c) {
			return Character.isLetterOrDigit(c) || c == '_';
		}

		private String getNextWord(String s) {
			int sLength = s.length();
			String op;
			char c, c1;
			if (sLength > 0) {
				c1 = s.charAt(0);
				if (c1 != ' ') {
					// Find all caracters
					if (((c1 <= 'Z') && (c1 >= 'A')) || ((c1 <= 'z') && (c1 >= 'a')) || ((c1 <= '9') && (c1 >= '0'))) {
						for (int i = 1; i < sLength; i++) {
							c = s.charAt(i);
							if (((c > 'z') || (c < 'a')) && ((c > '9') || (c < '0'))) {
								return s.substring(0, i);
							}
						}
					} else {
						op = "><=";
						for (int i = 1; i < sLength; i++) {
							c = s.charAt(i);
							if (op.indexOf(c) < 0) {
								return s.substring(0, i);
							}
						}
					}
				}
			}
			return s;
		}

		// Check the number of brackets
		// ----------------------------
		protected int checkBrackets(String s) {
			int sLength = s.length();
			int inBracket = 0;
			for (int i = 0; i < sLength; i++) {
				// Once the count goes negative an opening bracket no longer raises it, so any ')'
				// before its '(' keeps the result non-zero.
				if (s.charAt(i) == '(' && inBracket >= 0)
					inBracket++;
				else if (s.charAt(i) == ')')
					inBracket--;
			}
			return inBracket;
		}

		// Add zero at the beginning of the string
		// ---------------------------------------
		protected String addZero(String s) {
			// A leading sign followed somewhere by an operator gets a 0 in front, unless the text
			// before that operator is a number, e.g. "-1>a" stays as it is.
			if ((s.startsWith("+") || s.startsWith("-"))) {
				int sLength = s.length();
				for (int i = 0; i < sLength; i++) {
					if (getOperator(s, i) != null) {
						try {
							Double.parseDouble(s.substring(0, i).trim());
							return s;
						} catch (NumberFormatException e) {
							return "0" + s;
						}
					}
				}
			}
			return s;
		}

		// Get all the variables
		// ------------------------------------------------
		public void getVaribles(List<String> set) {
			if (hasLeft())
				getLeft().getVaribles(set);
			if (hasRight())
				getRight().getVaribles(set);

			if ((hasChild() == false) && (getValue() == null)) {
				// It is a variable
				String strTemp = getString();
				if(set.indexOf(strTemp)<0){					
					set.add(strTemp);
				}
			}
		}

		// Display the tree (Debug)
		public void trace() {
			String op = (getOperator() == null) ? " " : getOperator().getOperator();

			_D(op + " : " + getString());

			if (hasChild()) {
				if (hasLeft())
					getLeft().trace();
				if (hasRight())
					getRight().trace();
			}
		}

		// Return if the node has child
		protected boolean hasChild() {
			return nLeft != null || nRight != null;
		}

		protected boolean hasOperator() {
			return nOperator != null;
		}

		// Return if the node has a left child
		protected boolean hasLeft() {
			return nLeft != null;
		}

		// Return the left child
		protected Node getLeft() {
			return nLeft;
		}

		// Return if the node has a right child
		protected boolean hasRight() {
			return nRight != null;
		}

		// Return the right child
		protected Node getRight() {
			return nRight;
		}

		// Return the operator
		protected Operator getOperator() {
			return nOperator;
		}

		// Return the level of the node
		protected int getLevel() {
			return nLevel;
		}

		// Return the value of the node (Number)
		public Number getValue() {
			if(nValue == null){
				// A leaf left without a value at parse time reads the variable named by its full
				// text on every evaluation, so variables may change between getValue calls.
				return (Number)variables.get(nString);
			}
			return nValue;
		}

		// Set the value of the node (Number)
		protected void setValue(Number f) {
			nValue = f;
		}

		// Return the String associated to the node
		protected String getString() {
			return nString;
		}

		// Remove a set of brackets if they are just around the string
		// Need to check by counting the brakets
		// ------------------------------------------------------------
		public String removeBrackets(String s) {
			String res = s;
			// The outer pair is stripped only if it encloses the whole text. For "(a) and (b)" the
			// inner "a) and (b" does not balance to 0, so it stays; "((a))" becomes "a".
			if (s.length() > 2)
				if (res.startsWith("(") && res.endsWith(")")) {
					if (checkBrackets(s.substring(1, s.length() - 1)) == 0)
						res = res.substring(1, res.length() - 1);
				}
			// Recursion
			if (res != s)
				return removeBrackets(res);
			else
				return res;
		}

		public String removeIllegalCharacters(String s) {
			char[] illegalCharacters = { ' ' };
			String res = s;
			for (int j = 0; j < illegalCharacters.length; j++) {
				int i = res.lastIndexOf(illegalCharacters[j], res.length());
				while (i != -1) {
					String temp = res;
					res = temp.substring(0, i);
					res += temp.substring(i + 1);
					i = res.lastIndexOf(illegalCharacters[j], s.length());
				}
			}
			return res;
		}

		// Debug
		protected void _D(String s) {
			String nbSpaces = "";
			for (int i = 0; i < nLevel; i++)
				nbSpaces += "  ";
			System.out.println(nbSpaces + "|" + s);
		}
	}

	protected static void _D(String s) {
		System.err.println(s);
	}
}
