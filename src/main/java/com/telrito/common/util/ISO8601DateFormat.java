/*
 * Adapts ISO8601Utils to the DateFormat API: format writes the date with the instance's time zone
 * and FormatType, and parse passes only the type's time-only flag to ISO8601Utils.parse.
 * FormatType holds two pattern strings, chosen by toPattern through the isUTC flag, plus compact
 * and millisecond flags; the DEFAULT constants copy another constant's fields and delegate to it.
 * Instances come from the newInstance factories, which fall back to DATE_DEFAULT and to UTC when
 * type or zone is null. clone returns the same object, and serialization stores the time zone by
 * its ID.
 */
package com.telrito.common.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class ISO8601DateFormat extends DateFormat {

   private static final long serialVersionUID = 1L;

   /**
    * Each constant carries a quoted-Z pattern and an offset pattern; the one-pattern constructors
    * pass the same string for both.
    */
   public static enum FormatType
   {
      DATE("yyyy-MM-dd"),
      DATE_COMPACT("yyyyMMdd",true),
      DATE_UTC("yyyy-MM-dd'Z'","yyyy-MM-ddXXX"),
      DATE_UTC_COMPACT("yyyyMMdd'Z'","yyyyMMddXXX",true),
      /**
       * The time-only constants override isTime so parse tells ISO8601Utils to read a bare time.
       */
      TIME("HH:mm:ss",false) {
         public boolean isTime() { return true;}
      },
      TIME_COMPACT("HHmmss",true) {
         public boolean isTime() { return true;}
      },
      TIME_TZ("HH:mm:ss'Z'","HH:mm:ssXXX",false,false) {
         public boolean isTime() { return true;}
      },
      TIME_TZ_COMPACT("HHmmss'Z'","HHmmssXXX",true,false) {
         public boolean isTime() { return true;}
      },
      TIME_SSS("HH:mm:ss.SSS",false,true) {
         public boolean isTime() { return true;}
      },
      TIME_SSS_COMPACT("HHmmssSSS",true,true) {
         public boolean isTime() { return true;}
      },
      TIME_SSS_TZ("HH:mm:ss.SSS'Z'","HH:mm:ss.SSSXXX",false,true) {
         public boolean isTime() { return true;}
      },
      TIME_SSS_TZ_COMPACT("HHmmssSSS'Z'","HHmmssSSSXXX",true,true) {
         public boolean isTime() { return true;}
      },
      DATETIME("yyyy-MM-dd HH:mm:ss"),
      DATETIME_COMPACT("yyyyMMddHHmmss",true),
      DATETIME_TZ("yyyy-MM-dd'T'HH:mm:ss'Z'","yyyy-MM-dd HH:mm:ssXXX",false,false),
      DATETIME_TZ_COMPACT("yyyyMMddHHmmss'Z'","yyyyMMddHHmmssXXX",true,false),
      TIMESTMAP("yyyy-MM-dd HH:mm:ss.SSS",false,true),
      TIMESTMAP_COMPACT("yyyyMMddHHmmssSSS",true,true),
      TIMESTMAP_TZ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","yyyy-MM-dd HH:mm:ss.SSSXXX",false,true),
      TIMESTMAP_TZ_COMPACT("yyyyMMddHHmmssSSS'Z'","yyyyMMddHHmmssSSSXXX",true,true),

      /**
       * The DEFAULT constants must be declared after the constants they copy, since enum arguments
       * cannot refer to later constants.
       */
      DATE_DEFAULT(DATE),
      TIME_DEFAULT(TIME),
      DATETIME_DEFAULT(DATETIME_TZ),
      TIMESTAMP_DEFAULT(TIMESTMAP_TZ),
      ;

      private final String format;
      private final String tzformat;
      private final boolean withMills;
      private final boolean compact;
      /**
       * Null for base constants, so delagate returns the constant itself; for DATETIME_DEFAULT it
       * returns DATETIME_TZ.
       */
      private FormatType defaultFormat = null;

      FormatType(String format) {
         this(format,format,false,false);
      }

      FormatType(String format,boolean compact) {
         this(format,format,compact,false);
      }

      FormatType(String format,boolean compact, boolean withMills) {
         this(format,format,compact,withMills);
      }

      FormatType(String format,String tzformat) {
         this(format,tzformat,false,false);
      }

      FormatType(String format,String tzformat, boolean compact) {
         this(format,tzformat,compact,false);
      }

      FormatType(String format,String tzformat, boolean compact, boolean withMills) {
         this.format = Objects.requireNonNull(format);
         this.tzformat = Objects.requireNonNull(tzformat);
         this.withMills = withMills;
         this.compact = compact;
      }

      FormatType(FormatType defaultFormat) {
         // Copying through delagate means a default built from another default would still point
         // at the base constant.
         this.defaultFormat = defaultFormat.delagate();
         this.format = defaultFormat.format;
         this.tzformat = defaultFormat.tzformat;
         this.withMills = defaultFormat.withMills;
         this.compact = defaultFormat.compact;
      }

      public String toPattern(boolean isUTC) {
         return isUTC ? format : tzformat;
      }

      public FormatType delagate() {
         return defaultFormat == null ? this : defaultFormat;
      }

      public boolean withMills() { return withMills; }

      public boolean isTime() { return false;}

      /**
       * Compares references: TIME passes one string twice and gives false, TIME_TZ passes two and
       * gives true, and DATE_DEFAULT copies DATE's single string and also gives false.
       */
      public boolean withTZ() { return format != tzformat; }

      public boolean isCompact() { return compact; }

      /**
       * Uses only isTime, not this constant's patterns.
       */
      public Date parse(String source) throws ParseException {
         return ISO8601Utils.parse(source,isTime());
      }

      /**
       * Without a zone argument the output is in UTC.
       */
      public String format(Date source) {
         return ISO8601Utils.format(source, ISO8601Utils.TIMEZONE_UTC, this);
      }

      public String format(Date source,TimeZone tz) {
         return ISO8601Utils.format(source, tz, this);
      }

   }

   /**
    * Transient because writeObject and readObject save and restore it as an ID string.
    */
   private transient TimeZone tz;
   private final FormatType type;
   private final boolean isUTC;

   private ISO8601DateFormat()
   {
      this(null,null,true);
   }

   private ISO8601DateFormat(FormatType type)
   {
      this(type,null,true);
   }

   private ISO8601DateFormat(FormatType type,TimeZone tzID,boolean isUTC)
   {
      // calendar and numberFormat fill the DateFormat base fields, though format and parse here go
      // through ISO8601Utils instead.
      this.tz = tzID==null ? ISO8601Utils.TIMEZONE_UTC : tzID;
      this.type = type == null ? FormatType.DATE_DEFAULT : type;
      this.isUTC = isUTC;
      this.calendar = Calendar.getInstance(this.tz);
      this.numberFormat = NumberFormat.getIntegerInstance();
   }

   @Override
   public StringBuffer format(Date date, StringBuffer toAppendTo,
         FieldPosition fieldPosition) {

      // isUTC plays no part here; only toPattern reads it.
      String value = ISO8601Utils.format( date, tz, type );
      toAppendTo.append(value);
      return toAppendTo;
   }

   @Override
   public Date parse(String source, ParsePosition pos) {
      try
      {
         Date result = ISO8601Utils.parse(source,type.isTime());
         // DateFormat.parse(String) treats an unmoved position as failure
         if (pos != null && source != null)
         {
            pos.setIndex(source.length());
         }
         return result;
      }
      catch(Exception e)
      {
         // On failure pos is left unmoved and null returned, so DateFormat.parse(String) reports a
         // ParseException.
         return null;
      }
   }

   public String toPattern()
   {
      return type.toPattern(isUTC);
   }

   public boolean isUTC()
   {
      return isUTC;
   }

   /* returns the same instance instead of a copy */
   @Override
   public Object clone() {
      return this;
   }

   @Override
   public String toString() {

      return getClass().getName();
   }

   /**
    * Writes the default fields followed by the ID of the transient time zone.
    */
   private void writeObject(ObjectOutputStream s) throws IOException {
      s.defaultWriteObject();
      // readObject must read the ID right after the default fields, in this same order.
      s.writeUTF(this.tz.getID());
   }

   private void readObject(ObjectInputStream s) throws IOException, java.lang.ClassNotFoundException {
      s.defaultReadObject();
      final String tzID = s.readUTF();
      // TimeZone.getTimeZone maps an unknown ID to GMT rather than failing.
      tz = (tzID==null ? ISO8601Utils.TIMEZONE_UTC : TimeZone.getTimeZone(tzID));
   }

   public static ISO8601DateFormat newInstance(FormatType type)
   {
      // A null type falls back to DATE_DEFAULT with UTC and isUTC true.
      return new ISO8601DateFormat(type);
   }

   public static ISO8601DateFormat newInstance()
   {
      return new ISO8601DateFormat();
   }

   public static ISO8601DateFormat newInstance(FormatType type,TimeZone tzID, boolean isUTC)
   {
      return new ISO8601DateFormat(type,tzID,isUTC);
   }
}
