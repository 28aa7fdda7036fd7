/*
 * Static helpers that find subtypes of given parent classes under a package through a
 * ClassesFinder built by ClasspathFinderFactory, and that pick one annotation out of an array.
 * getSubClasses returns the finder's result as a set. The getSubTypes overloads all funnel into
 * the four-argument version, which also keeps only public classes, admits abstract classes and
 * interfaces only when withAbstract is true, and applies the optional filter fun.
 */
package com.telrito.common.util;

import com.telrito.common.util.classfind.ClassesFinder;
import com.telrito.common.util.classfind.ClasspathFinderFactory;
import com.telrito.common.util.classfind.Utils;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 *
 * <h2 style="color:blue">ClassUtils</h2>
 *
 */
public class ClassUtils{

    /**
     * 获取指定类所有的子类
     * <p>
     * 在使用时注意递归调用的问题,本方法具备继承的完整性,如T1->T2->T3 methodA中调用getSubClasses(T1)时,将会返回T2,T3类，如在methodB中调用了
     * getSubClasses(T2)将会返回T3类
     * </p>
     * @param <E> 类型参数
     * @param parentClass 父类或接口
     * @param packagePath 指定包路径
     * @return 返回所有子类
     * @throws java.lang.ClassNotFoundException
     */
    public static <E> Set<Class<E>> getSubClasses(Class<E> parentClass, String packagePath) throws ClassNotFoundException {
        // Abstract types are excluded by default.
        return getSubClasses(parentClass,packagePath,false);
    }

    /**
     * 获取指定类所有的子类
     * <p>
     * 在使用时注意递归调用的问题,本方法具备继承的完整性,如T1->T2->T3 methodA中调用getSubClasses(T1)时,将会返回T2,T3类，如在methodB中调用了
     * getSubClasses(T2)将会返回T3类
     * </p>
     * @param <E> 类型参数
     * @param parentClass 父类或接口
     * @param packagePath 指定包路径
     * @return 返回所有子类
     * @throws java.lang.ClassNotFoundException
     */
    public static <E> Set<Class<E>> getSubClasses(Class<E> parentClass, String packagePath, boolean includeAbs) throws ClassNotFoundException {

        // includeAbs is passed for both boolean parameters of the factory.
        ClassesFinder finder = ClasspathFinderFactory.createClassesFinder(packagePath, null,new Class[]{parentClass}, null,
                includeAbs,
                includeAbs);

        // Copies the finder's result into a raw HashSet, so duplicates collapse.
        return new HashSet(finder.find());
    }

    /**
     * 获取指定类所有的子类
     * <p>
     * 在使用时注意递归调用的问题,本方法具备继承的完整性,如T1->T2->T3 methodA中调用getSubTypes(T1)时,将会返回T2,T3类，如在methodB中调用了
     * getSubTypes(T2)将会返回T3类.
     * </p>
     *
     * @param packageName 指定要扫描类的包路径
     * @param withAbstract 是否抽象类,<br>
     * true:包括抽象类，false:不包括抽象类
     * @param clazz
     * @return
     * @throws java.lang.ReflectiveOperationException
     */
    public static Set<Class<?>> getSubTypes(String packageName, boolean withAbstract, Class<?> clazz) throws ReflectiveOperationException {
        // No filter; every public match that passes the abstract rule is kept.
        return getSubTypes(packageName, withAbstract, null, clazz);
    }

    /**
     * 获取指定类所有的子类
     * 
     * @param packageName 指定要扫描类的包路径
     * @param clazzNames 父类名称
     * @return
     * @throws java.lang.ReflectiveOperationException
     */
    public static Set<Class<?>> getSubTypes(String packageName, Class<?> ... clazzNames) throws ReflectiveOperationException {
        // Excludes abstract types and applies no filter; several parents may be given at once.
        return getSubTypes(packageName, false, null, clazzNames);
    }
    
    public static Set<Class<?>> getSubTypes(String packageName, boolean withAbstract,
            Function<Class<?>, Boolean> fun, Class<?>... parentClass)
            throws ReflectiveOperationException {

        ClassesFinder finder = ClasspathFinderFactory.createClassesFinder(packageName, null,
                parentClass, null,
                withAbstract,
                withAbstract);

        Set<Class<?>> clazzes = new HashSet<>();
        
        for (Class<?> clazz : finder.find()) {
            // 只保留公开类；抽象类和接口只在 withAbstract 为 true 时保留
            int modifiers = clazz.getModifiers();
            // Non-public classes are dropped before the filter, so fun never sees them.
            if (!Utils.isPublic(modifiers)) {
                continue;
            }
            if (Utils.isAbstract(modifiers)
                    || Utils.isInterface(modifiers)) {
                if (withAbstract) {
                    // Boolean.TRUE.equals treats a null result from fun as a rejection.
                    if (fun == null || Boolean.TRUE.equals(fun.apply(clazz))) {
                        clazzes.add(clazz);
                    }
                }
                continue;
            }

            // Adds the class when fun is null or returns TRUE; a false or null result excludes it.
            if (!(fun != null && !Boolean.TRUE.equals(fun.apply(clazz)))) {
                clazzes.add(clazz);
            }
        }
        
        return clazzes;
    }

    /**
     * 获取注解指定的基类中的指定注解Annotation e.g.
     * Annotation baseAnnotation=makeAspect.getClass().getAnnotation(Annotation.class);
     *
     * @param <T> 指定注解继承的类，如果不是，则编译时报错
     * @return 被指定的的注释类型的注释，如果这个基类中不存在这样的注释，则返回null
     */
    public static <T extends Annotation> T getBaseAnnotation(Annotation[] fAnnotations, Class<T> baseAnno) {
        T tAnno = null;
        if (fAnnotations != null) {
            // baseAnno is checked only when the array is non-null, so a null array returns null
            // even with a null baseAnno.
            Objects.requireNonNull(baseAnno);
            for (Annotation each : fAnnotations) {
                // Matches the exact annotation type, and the first match wins.
                if (each.annotationType().equals(baseAnno)) {
                    tAnno = baseAnno.cast(each);
                    break;
                }
            }
        }
        return tAnno;

    }
}
