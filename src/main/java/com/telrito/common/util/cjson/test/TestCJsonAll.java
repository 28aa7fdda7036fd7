package com.telrito.common.util.cjson.test;

import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Suite running all CJson tests.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ TestCJson.class, TestCJson_Array.class, TestCJson_Collection.class, TestCJson_Map.class })
public class TestCJsonAll extends TestSuite {
}
