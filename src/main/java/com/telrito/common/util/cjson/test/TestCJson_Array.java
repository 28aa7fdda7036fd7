/*
 * Round-trip tests for CJson arrays: a mixed Object array, an int array and an Integer array
 * holding a null, each checked after testConvert for the element types and values that come back.
 */
package com.telrito.common.util.cjson.test;

import junit.framework.Assert;

/**
 * Unit test for arrays in CJson.
 */
public class TestCJson_Array extends CJsonTestTool {

    public void testNumberArray() throws Exception {
        long time = System.currentTimeMillis();
        Object[] o = new Object[] { 23, 23.45f, 234233.44, 9213, "sdf", true, null, time, (byte) 23 };
        Object[] o2 = (Object[]) testConvert(o);
        Assert.assertEquals(o2[0], 23);
        // The float is expected back as a Double equal to 23.45, not equal to the widened value of
        // 23.45f.
        Assert.assertEquals(((Double) o2[1]).doubleValue(), 23.45);
        Assert.assertEquals(((Double) o2[2]).doubleValue(), 234233.44);
        Assert.assertEquals(o2[3], 9213);
        Assert.assertEquals(o2[4], "sdf");
        Assert.assertEquals(o2[5], true);
        Assert.assertNull(o2[6]);
        Assert.assertEquals(o2[7], time);
        // The byte is expected back as an Integer, so it is narrowed before the comparison.
        Assert.assertEquals(((Integer) o2[8]).byteValue(), (byte) 23);
    }

    public void testInteger() throws Exception {
        int[] o = new int[] { 23, 34, 56, 78 };
        // The cast requires the primitive int array type to be kept, not a boxed or Object array.
        int[] o2 = (int[]) testConvert(o);
        Assert.assertEquals(o2[0], 23);
        Assert.assertEquals(o2[1], 34);
        Assert.assertEquals(o2[2], 56);
        Assert.assertEquals(o2[3], 78);
    }

    public void testBigInteger() throws Exception {
        Integer[] o = new Integer[] { 23, 34, 56, 78, null };
        Integer[] o2 = (Integer[]) testConvert(o);
        Assert.assertEquals(o2[0], Integer.valueOf(23));
        Assert.assertEquals(o2[1], Integer.valueOf(34));
        Assert.assertEquals(o2[2], Integer.valueOf(56));
        Assert.assertEquals(o2[3], Integer.valueOf(78));
        Assert.assertNull(o2[4]);
    }

}
