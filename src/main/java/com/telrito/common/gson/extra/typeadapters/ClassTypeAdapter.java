/*
 * Converts java.lang.Class values to and from JSON strings. A static two-way table of short codes
 * covers common JDK types, and any other class falls back to its fully qualified name. The static
 * block fills the table once, at class load, through registShortNameForClass. That method refuses
 * a duplicate code or class, so each code maps to exactly one class and back. FACTORY hands out
 * adapters bound to a Gson, and decodeClass uses that Gson's class loader for names that are not
 * in the table.
 */
package com.telrito.common.gson.extra.typeadapters;

import com.telrito.common.gson.Gson;
import com.telrito.common.gson.TypeAdapter;
import com.telrito.common.gson.TypeAdapterFactory;
import com.telrito.common.gson.stream.JsonReader;
import com.telrito.common.gson.stream.JsonToken;
import com.telrito.common.gson.stream.JsonWriter;
import com.telrito.common.reflect.TypeToken;
import com.telrito.common.util.Pair;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.Deque;
import java.util.Dictionary;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.concurrent.atomic.DoubleAccumulator;
import java.util.concurrent.atomic.DoubleAdder;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class ClassTypeAdapter extends TypeAdapter<Class> {
  /**
   * Shared table keyed by code, with its inverse keyed by class. It must be declared above the
   * static block: static initializers run in textual order, and registration would otherwise find
   * the table null.
   */
  final static BidiMap<String/*short name*/,Class<?>> map = new DualHashBidiMap();
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked")
    @Override public <T> TypeAdapter<T> create(Gson gson,TypeToken<T> typeToken) {
      // Matches only when the raw type is exactly Class and returns null for any other type. Each
      // call builds a fresh adapter bound to the given Gson.
      return typeToken.getRawType() == Class.class?(TypeAdapter<T>) new ClassTypeAdapter(gson) : null;
    }
  };
  /**
   * Held only so decodeClass can ask it for the class loader used to resolve unregistered names.
   */
  final Gson gson;

  private ClassTypeAdapter(Gson gson) {
    this.gson=gson;
  }
  /**
   * Static, so no adapter is needed, and null stays null. For example, HashMap.class is registered
   * as "{M" and encodes to that, while an unregistered class encodes to its getName() value.
   */
  public static String encodeClass(Class clazz)  {
    if(clazz==null)return null;
    String shorName=map.getKey(clazz);
    return shorName!=null?shorName:clazz.getName();
  }
  /**
   * Inverse of encodeClass: a registered code such as "{M" returns HashMap.class directly, and any
   * other string goes to Class.forName with initialize set to false, so static initializers are
   * not run. Primitive classes such as int.class round-trip only through their codes ("I"),
   * because Class.forName cannot load primitive names.
   */
  public Class<?> decodeClass(String clazzName) throws ClassNotFoundException  {
    if(clazzName==null)return null;
    Class<?> shorName=map.get(clazzName);
    return shorName!=null?shorName:Class.forName(clazzName,false,gson.getClassLoader());
  }

  @Override
  public void write(JsonWriter out,Class value) throws IOException {
    // A null Class reaches the writer as a null String.
    out.value(encodeClass(value));
  }

  @Override
  public Class read(JsonReader in) throws IOException {
    // A JSON null is consumed before returning null, so the reader advances past that token.
    if(in.peek()==JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    try {
      return decodeClass(in.nextString());
    } catch(ClassNotFoundException e) {
      throw new IOException(e);
    }
  }
  static {
    // The pairs are registered in list order. A repeated code or class anywhere in the list makes
    // the later entry throw InternalError, so the class fails to initialize.
    registShortNameForClass(
        Pair.of("{",Map.class),
        Pair.of("{L",LinkedHashMap.class),
        Pair.of("{M",HashMap.class),
        Pair.of("{s",SortedMap.class),
        Pair.of("{n",NavigableMap.class),
        Pair.of("{T",TreeMap.class),
        Pair.of("{d",Dictionary.class),
        Pair.of("{t",Hashtable.class),
        Pair.of("{P",Properties.class),
        Pair.of("{E",EnumMap.class),
        Pair.of("{c",ConcurrentMap.class),
        Pair.of("{h",ConcurrentHashMap.class),
        Pair.of("{g",ConcurrentNavigableMap.class),
        Pair.of("{p",ConcurrentSkipListMap.class),
        
        Pair.of(">I",Iterable.class),
        
        Pair.of(">",Collection.class),
        Pair.of("<",Set.class),
        Pair.of("<b",BitSet.class),
        Pair.of("<S",HashSet.class),
        Pair.of("<l",LinkedHashSet.class),
        Pair.of("<T",TreeSet.class),
        
        
        Pair.of("[",List.class),
        Pair.of("[A",ArrayList.class),
        Pair.of("[L",LinkedList.class),
        Pair.of("[q",Queue.class),
        Pair.of("[S",Stack.class),
        Pair.of("]sa",short[].class),
        Pair.of("[V",Vector.class),
        Pair.of("[d",Deque.class),
        
        
        
        Pair.of("%D",Date.class),
        Pair.of("%t",Time.class),
        Pair.of("%d",java.sql.Date.class),
        Pair.of("%s",Timestamp.class),
        Pair.of("%c",Calendar.class),
        Pair.of("%g",GregorianCalendar.class),
        
        
        
        Pair.of("]Z",Boolean.class),
        Pair.of("]C",Character.class),
        Pair.of("]B",Byte.class),
        Pair.of("]S",Short.class),
        Pair.of("]I",Integer.class),
        Pair.of("]L",Long.class),
        Pair.of("]F",Float.class),
        Pair.of("]D",Double.class),
        Pair.of("Z",boolean.class),
        Pair.of("C",char.class),
        Pair.of("B",byte.class),
        Pair.of("S",short.class),
        Pair.of("I",int.class),
        Pair.of("L",long.class),
        Pair.of("F",float.class),
        Pair.of("D",double.class),
        
        Pair.of("#",String.class),
        Pair.of("#s",CharSequence.class),
        
        Pair.of("]n",Number.class),
        Pair.of("]e",Exception.class),
        Pair.of("]r",Error.class),
        Pair.of("]t",Throwable.class),
        Pair.of("]u",Runtime.class),
        Pair.of("]a",Appendable.class),
        Pair.of("]sb",StringBuffer.class),
        Pair.of("]sd",StringBuilder.class),
        Pair.of("]bd",BigDecimal.class),
        Pair.of("]bi",BigInteger.class),
        
        Pair.of("]Az",AtomicBoolean.class),
        Pair.of("]Ai",AtomicInteger.class),
        Pair.of("]Al",AtomicLong.class),
        
        Pair.of("[AI",AtomicIntegerArray.class),
        Pair.of("[AL",AtomicLongArray.class),
        
        Pair.of("]DA",DoubleAccumulator.class),
        Pair.of("]Da",DoubleAdder.class),
        Pair.of("]LA",LongAccumulator.class),
        Pair.of("]La",LongAdder.class),
        
        Pair.of("]Nd",InetAddress.class),
        Pair.of("]N4",Inet4Address.class),
        Pair.of("]N6",Inet6Address.class),
        
        Pair.of("]UL",URL.class),
        Pair.of("]UI",URI.class),
        
        Pair.of("]R",Currency.class),   
        Pair.of("]o",Locale.class)
        
        
        );
  }
  /**
   * Rejects a null code or class with NullPointerException, and refuses a code or class already
   * present. This keeps the two directions of the table exact inverses, so encodeClass and
   * decodeClass round-trip.
   */
  static void registShortNameForClass(String shortName,Class<?> clazz) {
    if(map.containsKey(Objects.requireNonNull(shortName))) throw new InternalError(String.format("%s is duplicated in ClassType regist",shortName));
    if(map.containsValue(Objects.requireNonNull(clazz))) throw new InternalError(String.format("%s is duplicated in ClassType regist",clazz.getName()));
    map.put(shortName,clazz);
  }
  /**
   * A null array is rejected up front. Each pair then goes through the single-pair method in array
   * order, so registration stops at the first duplicate, with the earlier pairs already in the
   * table.
   */
  @SuppressWarnings("unchecked")
  @SafeVarargs
  static void registShortNameForClass(Pair<String,Class<?>>... shortPairs) {
    Objects.requireNonNull(shortPairs);
    for(Pair<String,Class<?>> shortPair:shortPairs)registShortNameForClass(shortPair.getKey(),shortPair.getValue());
  }
}
