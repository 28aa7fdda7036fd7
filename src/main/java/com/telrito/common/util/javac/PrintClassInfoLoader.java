/*
 * Prints each class it receives as "key === full name" and keeps nothing, so getAll returns null.
 */
package com.telrito.common.util.javac;

import java.util.List;
import java.util.Map;

final class PrintClassInfoLoader implements CodeUtil.ClassInfoLoader {

    @Override
    public void addClass(String classKey, String classFullName, String srcPath) {
        System.out.println(classKey+" === "+classFullName);
    }

    @Override
    public Map<String, List<ClassNameInfo>> getAll() {
        return null;
    }
}
