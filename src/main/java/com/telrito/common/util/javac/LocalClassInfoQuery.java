/*
 * Declares an empty public class with no members of its own.
 */
package com.telrito.common.util.javac;

public class LocalClassInfoQuery {

}
