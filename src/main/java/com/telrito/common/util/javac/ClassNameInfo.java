/*
 * Holds the names of one class (short name, full name, and the path it was loaded from), plus its
 * direct superclass, its interfaces and an error message. The three-argument constructor fills
 * only the names and path, leaving superclass, interfaces and error to the setters. The Class
 * constructor reads all of them off a loaded class. toString prints the full name, with the source
 * path in parentheses when one is known.
 */
package com.telrito.common.util.javac;

import java.io.Serializable;

/**
 * 类名信息: 短类名, 全类名, 来源路径(class文件或所在的JAR/ZIP), 以及扫描得到的父类和接口.
 */
public class ClassNameInfo implements Serializable {

    private static final long serialVersionUID = -3790286017356870342L;

    String classSimpleName;
    String classFullName;
    String srcPath;
    String superClass;
    /**
     * Stays null, not an empty array, when a class has no interfaces, so callers must test for
     * null.
     */
    String[] superInterfaces;
    String errorMsg;

    public ClassNameInfo(String classSimpleName, String classFullName, String srcPath) {
        this.classSimpleName = classSimpleName;
        this.classFullName = classFullName;
        this.srcPath = srcPath;
    }

    /**
     * 由已加载的类建立, 父类与接口直接取自类本身.
     */
    public ClassNameInfo(Class<?> cls) {
        // srcPath starts as null and is replaced only when the protection domain has a code source
        // with a location; for a class loaded from a jar this is the jar's path.
        this(cls.getSimpleName(), cls.getName(), null);
        try {
            if (cls.getProtectionDomain().getCodeSource() != null
                    && cls.getProtectionDomain().getCodeSource().getLocation() != null) {
                this.srcPath = cls.getProtectionDomain().getCodeSource().getLocation().getPath();
            }
        } catch (SecurityException err) {
            // no source path then
        }
        // getSuperclass returns null for Object, interfaces, primitives and void, so superClass
        // stays null for those.
        if (cls.getSuperclass() != null) {
            this.superClass = cls.getSuperclass().getName();
        }
        Class<?>[] intfs = cls.getInterfaces();
        if (intfs.length > 0) {
            this.superInterfaces = new String[intfs.length];
            for (int i = 0; i < intfs.length; i++) {
                this.superInterfaces[i] = intfs[i].getName();
            }
        }
    }

    public String getClassSimpleName() {
        return classSimpleName;
    }

    public String getClassFullName() {
        return classFullName;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getSuperClass() {
        return superClass;
    }

    public void setSuperClass(String superClass) {
        this.superClass = superClass;
    }

    public String[] getSuperInterfaces() {
        return superInterfaces;
    }

    public void setSuperInterfaces(String[] superInterfaces) {
        this.superInterfaces = superInterfaces;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        // For example "com.a.B (/lib/x.jar)", or just "com.a.B" when srcPath is null.
        return classFullName + (srcPath == null ? "" : " (" + srcPath + ")");
    }
}
