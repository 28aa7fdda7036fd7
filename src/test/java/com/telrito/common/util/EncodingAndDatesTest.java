/*
 * Checks text encoding conversions, Base64 round trips and date formatting and parsing across the
 * project's formatter classes. Most checks pair a formatter with its parser and expect the
 * original value back. Several texts name the same instant in different zones, so one fixed epoch
 * value anchors them. One test swaps the default time zone and clears a cached format through
 * reflection, restoring the zone afterwards.
 */
package com.telrito.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import com.telrito.common.util.ISO8601DateFormat.FormatType;

public class EncodingAndDatesTest {

	@Test
	public void convertsBetweenEncodingsAndBase64() throws Exception {
		String text = "中文 text";
		// Reading the UTF-8 bytes as ISO-8859-1 gives one char per byte; converting from ISO8859_1
		// to UTF-8 reverses that, and encodeNative2System and encodeSystem2Native are expected to
		// make the same two steps.
		String latin = new String(text.getBytes("UTF-8"), "ISO8859_1");
		assertEquals(text, new EncodeObject("ISO8859_1", "UTF-8").encode(latin));
		assertEquals(text, EncodeUtils.encodeNative2System(latin));
		assertEquals(latin, EncodeUtils.encodeSystem2Native(text));
		assertEquals(text, ToolUtilities.fromBase64(ToolUtilities.toBase64(text)));
		// The bytes include 0, -1, 127 and -128, so signed values at both ends of the range must
		// survive Base64.
		byte[] bytes = { 0, -1, 127, -128, 42 };
		assertArrayEquals(bytes, ToolUtilities.fromBase64_byte(ToolUtilities.toBase64(bytes)));
		assertEquals(text, ToolUtilities.base64UrlToString(ToolUtilities.base64UrlFromString(text)));
	}

	@Test
	public void datesRoundTripThroughEveryFormatter() throws Exception {
		Date d = new Date(981173543233L); // 2001-02-03T04:12:23.233Z
		assertEquals("2001-02-03T04:12:23.233Z", FormatType.TIMESTAMP_DEFAULT.format(d));
		assertEquals(d, FormatType.TIMESTAMP_DEFAULT.parse("2001-02-03T04:12:23.233Z"));
		// 12:12:23.233 at +08:00 is 04:12:23.233 UTC, the same instant as d; the digits-only form
		// ending in Z must parse to it as well.
		assertEquals(d, ISO8601Utils.parse("2001-02-03 12:12:23.233+08:00"));
		assertEquals(d, ISO8601Utils.parse("20010203041223233Z"));
		ISO8601DateFormat fmt = ISO8601DateFormat.newInstance(FormatType.DATETIME_TZ, TimeZone.getTimeZone("GMT+08:00"), false);
		// DATETIME_TZ has no milliseconds, so the text written for GMT+08:00 parses back to
		// 981173543000, which is d with its 233 ms cut off.
		assertEquals("2001-02-03 12:12:23+08:00", fmt.format(d));
		assertEquals(981173543000L, fmt.parse("2001-02-03 12:12:23+08:00").getTime());

		assertEquals("2001-02-03 12:22:23.233",
				ConcurrentDateFormat.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").format(ConcurrentDateFormat.parseTimestamp("2001-02-03 12:22:23.233")));
		assertEquals(java.sql.Date.valueOf("2001-02-03").getTime(), ConcurrentDateFormat.parseSqlDate("yyyy-MM-dd", "2001-02-03").getTime());
		String pattern = ConcurrentDateTimeFormat.Format.DATETIME.toPattern();
		Date parsed = ConcurrentDateTimeFormat.Format.DATETIME.getDateFormat().parse("2001-02-03 12:22:23");
		// The DATETIME pattern has seconds but no fraction, so formatting the parsed value gives
		// the text back unchanged.
		assertEquals("2001-02-03 12:22:23", ConcurrentDateTimeFormat.Format.DATETIME.getDateFormat().format(parsed));
		assertEquals("yyyy-MM-dd HH:mm:ss", pattern);
		assertEquals(d, DateUtils.parseUTC(DateUtils.getUTCString(d)));
		assertEquals("2001-02-03", DateUtils.getDateString(DateUtils.parseDate("2001-02-03")));
	}

	@Test
	public void cachedFormatsAreFoundAgain() throws Exception {
		assertEquals("2001-02-03", ConcurrentDateFormat.ofFormat(FormatType.DATE, true).format(java.sql.Date.valueOf("2001-02-03")));
	}

	@Test
	public void utcTextsDoNotFollowTheDefaultZone() throws Exception {
		TimeZone before = TimeZone.getDefault();
		Field cached = DateUtils.class.getDeclaredField("ISO8601_UTC_DataFmt");
		cached.setAccessible(true);
		cached.set(null, null); // the UTC format is built afresh under the zone set below
		try {
			// forceSetTimeZone_CN changes the JVM default zone; the UTC text for 1700000000123 ms
			// must still end in Z at 22:13:20.123, so the output does not follow the default zone.
			ToolBasic.forceSetTimeZone_CN();
			assertEquals("2023-11-14T22:13:20.123Z", DateUtils.getUTCString(new Date(1700000000123L)));
			assertEquals(1700000000123L, DateUtils.parseUTC("2023-11-14T22:13:20.123Z").getTime());
			assertEquals(1700000000123L, DateUtils.parseSQLUTC("2023-11-14T22:13:20.123Z").getTime());
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test(expected = ParseException.class)
	public void textThatIsNoDateIsRefused() throws Exception {
		// Month 13, day 45 and hour 99 are out of range, so parse must fail with ParseException
		// instead of rolling over.
		ISO8601Utils.parse("2001-13-45 99:00:00");
	}

	@Test
	public void isoTextsWithTAndZArePickedByLength() throws Exception {
		// Each text with T and Z, with or without milliseconds, must equal the SQL value built
		// from the same clock fields without a zone.
		assertEquals(java.sql.Timestamp.valueOf("2001-02-03 12:22:23"), ConcurrentDateTimeFormat.parseTimestamp("2001-02-03T12:22:23Z"));
		assertEquals(java.sql.Timestamp.valueOf("2001-02-03 12:22:23.233"), ConcurrentDateTimeFormat.parseTimestamp("2001-02-03T12:22:23.233Z"));
		assertEquals(java.sql.Time.valueOf("12:22:23"), ConcurrentDateTimeFormat.parseTime("12:22:23Z"));
	}
}
