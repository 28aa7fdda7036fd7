/*
 * Builds Java source fragments from reflected methods: the modifier and return-type head, a
 * parameter list named p0, p1 and so on, a matching argument list, and a throws clause. Callers
 * join these separate strings around the method name, and the names declared by
 * generateParamDeclare line up with the names generateParamCode passes on.
 */
package com.telrito.nio.crpc;

import com.telrito.common.util.ToolUtilities;
import com.telrito.ms.tool.CmnUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

public class CRpcCodeUtil {

  public static List<Method> getMethod(Class clazz) {
    return CmnUtil.getAllMethodAfterOverride(clazz, false);
  }

  /**
   * Emits only the access modifier and the return type with a trailing space, never the method
   * name; a package-private method gets no modifier, so one returning int yields "int ".
   */
  public static String generateMethodHead(Method md) {
    StringBuffer sb = new StringBuffer();
    int modi = md.getModifiers();
    if (Modifier.isPublic(modi)) {
      sb.append("public ");
    } else if (Modifier.isProtected(modi)) {
      sb.append("protected ");
    } else if (Modifier.isPrivate(modi)) {
      sb.append("private ");
    }

    Class clzReturn = md.getReturnType();
    boolean isVoidReturn = isVoidReturn(md);
    if (isVoidReturn)
      sb.append("void ");
    else
      sb.append(getClassCodeText(clzReturn) + " ");

    return sb.toString();
  }

  public static String generateParamDeclare(Method md) {
    Class[] types = md.getParameterTypes();
    String sParams = "";
    for (int i = 0; i < types.length; i++) {
      // Parameters (int, String) give "int p0 ,java.lang.String p1"; a method with no parameters
      // gives an empty string.
      sParams += (i == 0 ? "" : " ,");
      sParams += types[i].getCanonicalName() + " p" + i;
    }
    return sParams;
  }

  public static String generateParamCode(Method md) {
    return generateParamCode(md, true);
  }

  public static String generateParamCode(Method md, boolean startWithComma) {
    Class[] types = md.getParameterTypes();
    String sParamCode = "";
    for (int i = 0; i < types.length; i++) {
      if (i > 0)
        sParamCode += " ,";

      sParamCode += "p" + i;
    }
    // With startWithComma, two parameters give ", p0 ,p1" for appending after a leading argument;
    // with no parameters the comma is left off.
    if (startWithComma && !sParamCode.isEmpty())
      sParamCode = ", " + sParamCode;

    return sParamCode;
  }

  public static String generateMethodThrow(Method md) {
    StringBuffer sb = new StringBuffer();
    Class[] expTypes = md.getExceptionTypes();
    if (ToolUtilities.isObjectEmpty(expTypes)) {
    } else {
      sb.append(" throws ");
      for (int i = 0; i < expTypes.length; i++) {
        if (i > 0)
          sb.append(", ");

        sb.append(expTypes[i].getName());
      }
    }

    return sb.toString();
  }

  public static boolean isVoidReturn(Method mth) {
    Class clzReturn = mth.getReturnType();
    return clzReturn == null || clzReturn.getName().equals("void");
  }

  public static String getClassCodeText(Class clz) {
    return clz.getCanonicalName();
  }
}
