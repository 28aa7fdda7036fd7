/*
 * Checks BoolExpressionEval on an alarm filter that combines in lists, like and numeric equality,
 * on variable names that contain operator words, and on a negative literal. It also checks
 * FilterAction filling output items from ${...} templates, rebuilding itself from its format
 * string, and leaving a dollar that starts no parameter as it is.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class BoolExpressionEvalTest {

	/**
	 * Only eventId and a vary between calls, so each case changes one operand: Error with 5
	 * matches, Info fails the in list, and 6 fails a=5.
	 */
	private static BoolExpressionEval alarmFilter(String eventId, double a) throws Exception {
		BoolExpressionEval m = new BoolExpressionEval();
		// The like pattern must match "RootMD=1;Network=3" for the Error case to be true.
		m.setExpression("NENAME in('NE218') and EVENTID in('Alert','Error') and MESSAGE like 'RootMD=1(;%)?' and a=5");
		m.addVariable("NENAME", new StringValue("NE218"));
		m.addVariable("EVENTID", new StringValue(eventId));
		m.addVariable("MESSAGE", new StringValue("RootMD=1;Network=3"));
		m.addVariable("a", a);
		return m;
	}

	@Test
	public void matchesAndRejectsByEveryOperand() throws Exception {
		assertTrue(alarmFilter("Error", 5).getValue(new Properties()).booleanValue());
		assertFalse(alarmFilter("Info", 5).getValue(new Properties()).booleanValue());
		assertFalse(alarmFilter("Alert", 6).getValue(new Properties()).booleanValue());
	}

	@Test
	public void filterActionFillsItemsFromTheMatchedValues() throws Exception {
		FilterAction action = new FilterAction();
		action.setItemExperssion("NeName", "${NENAME}");
		action.setItemExperssion("Alarm", "Raise");
		// ${PARTS.1} takes index 1 of the list, "PSU 1", so the item becomes "NE218[PSU 1]".
		action.setItemExperssion("INSTANCE", "${NENAME}[${PARTS.1}]");
		Properties data = new Properties();
		data.put("NENAME", "NE218");
		data.put("PARTS", java.util.Arrays.asList("a", "PSU 1"));
		Properties result = action.process(data);
		assertEquals("NE218", result.getProperty("NeName"));
		assertEquals("Raise", result.getProperty("Alarm"));
		assertEquals("NE218[PSU 1]", result.getProperty("INSTANCE"));
		// The format string must hold enough to rebuild the same INSTANCE template.
		FilterAction rebuilt = FilterAction.parserFilter(action.toFormatString());
		assertEquals(action.getItemExperssion("INSTANCE"), rebuilt.getItemExperssion("INSTANCE"));
	}

	@Test
	public void namesHoldingOperatorWordsAndNegativeNumbersEvaluate() throws Exception {
		// notify contains not and index contains in, but both must be read as whole variable
		// names.
		BoolExpressionEval m = new BoolExpressionEval("notify=1 and index=2");
		m.addVariable("notify", 1.0);
		m.addVariable("index", 2.0);
		assertTrue(m.getValue(new Properties()).booleanValue());
		// -1 is a negative literal here, not a subtraction; with a set to -2, -1>-2 is true.
		m = new BoolExpressionEval("-1>a");
		m.addVariable("a", -2.0);
		assertTrue(m.getValue(new Properties()).booleanValue());
	}

	@Test
	public void filterActionKeepsADollarThatStartsNoParameter() throws Exception {
		FilterAction action = new FilterAction();
		action.setItemExperssion("Text", "${NENAME} costs $5 a day");
		Properties data = new Properties();
		data.put("NENAME", "NE218");
		// "$5" is not followed by a brace, so it stays in the text as written.
		assertEquals("NE218 costs $5 a day", action.process(data).getProperty("Text"));
	}
}
