/*
 * Turns template strings of literal text and ${name} or ${name.index} placeholders into ValueItem
 * lists, stored per output key in actionPro. process fills those lists from an input Properties.
 * Templates arrive through setItemExperssion or, as key=template lines, through parserFilter.
 * toProperties, getItemExperssion and toFormatString render the lists back to template text that
 * parserFilter can read again.
 */
package com.telrito.common.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class FilterAction {

    /**
     * One parsed piece of a template: either literal text (NormalValue) or a placeholder name
     * (ExpressionValue) whose key may end in numeric index parts.
     */
    class ValueItem {
        public static final int NormalValue = 0;
        public static final int ExpressionValue = 1;
        List<String> keyList = null;
        int type_;
        String key_;

        public String getKey() {
            return key_;
        }

        public int getType() {
            return type_;
        }

        public ValueItem(int type, String key) {
            type_ = type;
            key_ = key;
        }

        /**
         * Splits the key on "." through ToolUtilities once and caches the list. process reads
         * element 0 as the input name and element 1 as a list index.
         */
        public synchronized List<String> getKeyList() {
            if (keyList == null)
                keyList = ToolUtilities.getSplitedString(key_, ".");
            return keyList;
        }

        public String toString() {
            if (type_ == NormalValue)
                return getKey();
            else
                return "${" + getKey() + "}";
        }
    }

    Properties actionPro;
    Properties result = null;
    BoolExpressionEval eval;

    public FilterAction() {
        actionPro = new Properties();
    }

    //初始化的时候从Properties中初始化相关表达式数据
    private FilterAction(Properties in) throws FilterActionException {
        actionPro = new Properties();
        Iterator<?> it = in.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            setItemExperssion(key, in.getProperty(key));
        }
    }

    /**
     * Scans the template once, char by char. preChar holds a pending '$' or backslash, and strTemp
     * collects the current piece, which is flushed as an item when a placeholder starts or ends
     * and at the end of input. Example: "${NENAME}[${MESSAGE.1}]" gives placeholder NENAME,
     * literal "[", placeholder MESSAGE.1 and literal "]".
     */
    ArrayList<ValueItem> getExperssionItems(String experission) throws FilterActionException {
        ArrayList<ValueItem> Result = new ArrayList<ValueItem>();
        int length = experission.length();
        StringBuffer strTemp = new StringBuffer();
        char currentChar;
        // 前一个字符
        char preChar = (char) 0;
        boolean inBrackets = false;// 是否是参数中
        for (int i = 0; i < length; i++) {
            currentChar = experission.charAt(i);
            // 现在不在参数中
            if (!inBrackets) {
                // A '$' waits for its '{'. Blanks between them are kept in strTemp only so they
                // can be restored if no '{' follows; they are dropped when it does, so "$ {x}"
                // reads as ${x}.
                if (preChar == '$') {
                    switch (currentChar) {
                        case ' ':
                        case '\t':
                            strTemp.append(currentChar);
                            break;
                        case '{':
                            inBrackets = true;
                            preChar = 0;
                            strTemp.setLength(0);
                            break;
                        default:
                            // No '{' followed, so the '$' and any blanks become literal text, and
                            // i-- makes the loop read the current char again as normal text; "$5"
                            // yields the literal "$5".
                            strTemp.insert(0, '$');
                            preChar = 0;
                            i--;
                    }
                } else if (preChar == '\\') {
                    switch (currentChar) {
                        case 't':
                            strTemp.append('\t');
                            break;
                        case 'r':
                            strTemp.append('\r');
                            break;
                        case 'n':
                            strTemp.append('\n');
                            break;
                        default:
                            strTemp.append(currentChar);
                    }
                    preChar = 0;
                } else if (currentChar == '\\') {
                    preChar = currentChar;
                } else if (currentChar == '$') {
                    preChar = currentChar;

                    // Non-empty literal text before the '$' becomes its own item here, leaving
                    // strTemp empty for any blanks after the '$'.
                    String text = strTemp.toString();
                    if (text.length() != 0) {

                        Result.add(new ValueItem(ValueItem.NormalValue, text
                                .toString()));

                        strTemp = new StringBuffer();
                    }
                } else {
                    strTemp.append(currentChar);
                }
            }
            // 现在在参数表中
            else {
                // Inside ${ } the same backslash escapes apply, and '$' or '{' are simply
                // collected, which the name check at '}' then rejects.
                if (preChar == '\\') {
                    switch (currentChar) {
                        case 't':
                            strTemp.append('\t');
                            break;
                        case 'r':
                            strTemp.append('\r');
                            break;
                        case 'n':
                            strTemp.append('\n');
                            break;
                        default:
                            strTemp.append(currentChar);
                    }
                    preChar = 0;
                } else if (currentChar == '\\') {
                    preChar = currentChar;
                } else if (currentChar == '}') {
                    String text = strTemp.toString();
                    // An empty ${} adds no item. Otherwise the name must be word chars optionally
                    // followed by .digits groups, so "MESSAGE.1" and "a.1.2" pass while "a.b" and
                    // "a b" throw.
                    if (text.length() != 0) {
                        // 表达式
                        if (!text.matches("\\w+(\\.[0-9]+)*"))
                            throw new FilterActionException(text
                                    + ": not a parameter");
                        Result.add(new ValueItem(ValueItem.ExpressionValue,
                                text.toString()));
                        strTemp = new StringBuffer();
                    }
                    inBrackets = false;
                } else {
                    strTemp.append(currentChar);
                }
            }
        }
        // An unclosed ${ throws, and a '$' at the very end is kept as literal text.
        if (inBrackets)
            throw new FilterActionException("miss }");
        if (preChar == '$')
            strTemp.insert(0, '$');
        String text = strTemp.toString();
        if (text.length() != 0) {
            Result.add(new ValueItem(ValueItem.NormalValue, text.toString()));
            strTemp = new StringBuffer();
        }
        return Result;
    }

    /**
     * 初始化一个过滤器参数
     *
     * @param key         Key of Property
     * @param experission Experission of Property,for example Item=${test}{3}${anc}
     * @throws FilterActionException
     */
    public void setItemExperssion(String key, String experission) throws FilterActionException {
        // Parses right away, so syntax errors surface here; a later call with the same key
        // replaces the earlier template.
        actionPro.put(key, getExperssionItems(experission));
    }

    //获取表达式
    public String getItemExperssion(String key) {
        // Rebuilds the template text from the parsed items; an unknown key or an empty template
        // gives "".
        List<?> lstExp = (List<?>) actionPro.get(key);
        String sReturn = "";
        if (lstExp == null || lstExp.isEmpty()) {
            return sReturn;
        }
        for (int i = 0; i < lstExp.size(); i++) {
            sReturn += lstExp.get(i).toString();
        }
        return sReturn;
    }

    /**
     * Builds one output property per template key. Literal items are copied, and each placeholder
     * is looked up by name in inputKey with get, so values may be Lists as well as strings. An
     * absent name adds nothing, so with NENAME unset "${NENAME}[x]" yields "[x]".
     */
    public Properties process(Properties inputKey) throws FilterActionException {
        Properties result = new Properties();
        Iterator<?> it = actionPro.keySet().iterator();
        while (it.hasNext()) {
            StringBuffer ret = new StringBuffer();
            String key = (String) it.next();
            ArrayList<?> items = (ArrayList<?>) actionPro.get(key);
            int num = items.size();
            for (int i = 0; i < num; i++) {
                ValueItem item = (ValueItem) items.get(i);
                if (item.getType() == ValueItem.ExpressionValue) {
                    List<String> KeyList = item.getKeyList();
                    int numOfKeyList = KeyList.size();
                    // Only name or name.index is resolved; a key with two or more index parts,
                    // such as a.1.2, is skipped and adds nothing.
                    if (numOfKeyList != 2 && numOfKeyList != 1)
                        continue;
                    Object insertData = inputKey.get(KeyList.get(0));
                    if (insertData != null) {
                        // name.index needs a List value and an index below its size, else
                        // FilterActionException. Example: MESSAGE bound to the list ["full", "PSU
                        // 1"] makes ${MESSAGE.1} yield "PSU 1", while ${MESSAGE.2} throws.
                        if (numOfKeyList == 2) {
                            if (!(insertData instanceof java.util.List))
                                throw new FilterActionException(key
                                        + " is not a List, but try to get Value $"
                                        + item.getKey());
                            int index = Integer.parseInt(KeyList.get(1));
                            List<?> dataList = (List<?>) insertData;
                            if (index >= dataList.size())
                                throw new FilterActionException(
                                        "request ${"
                                                + KeyList.get(0)
                                                + "} Failed: List Index: " + index
                                                + ", Size: " + dataList.size());
                            insertData = dataList.get(index);
                        } else {
                            // A bare name bound to a List takes its first element, so ${MESSAGE}
                            // in the example above yields "full".
                            if (insertData instanceof java.util.List)
                                insertData = ((List<?>) insertData).get(0);
                        }
                        ret.append(insertData);
                    }
                } else
                    ret.append(item.getKey());
            }
            result.setProperty(key, ret.toString());
        }
        return result;
    }

    /**
     * Renders each key's items back to template text with ValueItem.toString, so INSTANCE becomes
     * "${NENAME}[${MESSAGE.1}]"; a value that is not a List uses its own toString.
     */
    protected Properties toProperties() {
        Properties result = new Properties();
        Iterator<?> it = actionPro.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object value = actionPro.get(key);
            StringBuffer resultOfValue = new StringBuffer();
            if (value instanceof List) {
                Iterator<?> valueIt = ((List<?>) value).iterator();
                while (valueIt.hasNext())
                    resultOfValue.append(valueIt.next().toString());
            } else
                resultOfValue.append(value.toString());
            result.setProperty(key, resultOfValue.toString());
        }
        return result;
    }

    /**
     * Writes key=template lines for parserFilter, leaving out keys whose template is blank; line
     * order follows the Properties hash table and is not fixed.
     */
    public String toFormatString() throws IOException {
        String sResult = "";
        Properties prop = toProperties();
        Iterator<?> itKey = prop.keySet().iterator();
        while (itKey.hasNext()) {
            String sKey = (String) itKey.next();
            String value = prop.getProperty(sKey);
            if (value != null && !value.trim().equals(""))
                sResult += sKey + "=" + value + "\n";
        }
        return sResult;
    }

    /**
     * 将读出的过滤动作构造成Filter Action
     *
     * @param inString
     * @return
     * @throws IOException
     */
    public static FilterAction parserFilter(String inString) throws IOException, FilterActionException {
        // Turns each two-char sequence backslash-n into a real line break, so several key=template
        // entries can travel in one line. Properties.load then applies its own backslash escapes
        // before each template is parsed.
        inString = inString.replaceAll("\\\\n", "\n");
        StringReader inReader = new StringReader(inString);
        Properties inProp = new Properties();
        inProp.load(inReader);
        return new FilterAction(inProp);
    }

    /**
     * Binds variables for a boolean expression and passes data to m.getValue. It then sets four
     * templates, runs process on data and rebuilds a FilterAction from toFormatString. Each block
     * prints its stack trace on failure, and the next block still runs.
     */
    public static void main(String args[]) {
        // 将过滤器条件装载到BoolExpresssEval中
        BoolExpressionEval m = new BoolExpressionEval();
        Properties data = new Properties();
        try {
            m
                    .setExpression("NENAME in('NE218')  and EVENTID in('Alert','Error')  and MESSAGE like '^.*?lomlited:\\sLOMlite:\\s(PSU\\s.*)\\sfailed'");
            m.clearAllVariable();
            m.addVariable("NENAME", new StringValue("NE218"));
            m.addVariable("EVENTID", new StringValue("Error"));
            m.addVariable("MESSAGE", new StringValue(
                    "lomlited: LOMlite: PSU 1 InA failed"));
            m.getValue(data);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        FilterAction action = new FilterAction();
        try {
            action.setItemExperssion("NeName", "${NENAME}");
            action.setItemExperssion("Alarm", "Raise");
            action.setItemExperssion("INSTANCE", "${NENAME}[${MESSAGE.1}]");
            action.setItemExperssion("MESSAGE", "${MESSAGE}");
            System.out.println("||input = " + action.toProperties());

            Properties result = action.process(data);
            System.out
                    .println("||Data Stored in DB-->" + action.toFormatString());
            System.out.println("||result = " + result);
            // 重建测试
            FilterAction cc = FilterAction.parserFilter(action.toFormatString());
            System.out.println("||rebuilt = " + cc.toProperties());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
