/*
 * Declares an empty class with no fields or methods.
 */
package com.telrito.common.util;

public class SimpleZipFile {

}
