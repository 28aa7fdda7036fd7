package com.telrito.common.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

public abstract class ClassTools {

    /**
     * 获取指定类所有的子类
     * <p>
     * 在使用时注意递归调用的问题,本方法具备继承的完整性,如T1->T2->T3
     * methodA中调用getSubClasses(T1)时,将会返回T2,T3类，如在methodB中调用了
     * getSubClasses(T2)将会返回T3类
     * </p>
     *
     * @param <E>         类型参数
     * @param parentClass 父类或接口
     * @param packagePath 指定包路径
     * @return 返回所有子类
     * @throws java.lang.ClassNotFoundException
     */
    public static <E> List<Class<E>> getSubClasses(final Class<E> parentClass, final String packagePath) throws ClassNotFoundException {
        return getSubClasses(parentClass, packagePath, false);
    }

    /**
     * 获取指定类所有的子类
     * <p>
     * 在使用时注意递归调用的问题,本方法具备继承的完整性,如T1->T2->T3
     * methodA中调用getSubClasses(T1)时,将会返回T2,T3类，如在methodB中调用了
     * getSubClasses(T2)将会返回T3类
     * </p>
     *
     * @param <E>         类型参数
     * @param parentClass 父类或接口
     * @param packagePath 指定包路径
     * @return 返回所有子类
     * @throws java.lang.ClassNotFoundException
     */
    public static <E> List<Class<E>> getSubClasses(final Class<E> parentClass, final String packagePath, boolean includeAbs) throws ClassNotFoundException {
        // false turns off the default component filters, so only the assignable filter below
        // selects classes. The scanner still applies its own candidate rules, which normally pass
        // only concrete top-level classes.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        // The filter also matches parentClass itself when it lies under packagePath.
        provider.addIncludeFilter(new AssignableTypeFilter(parentClass));
        Set<BeanDefinition> components = provider.findCandidateComponents(packagePath);
        List<Class<E>> subClasses = new ArrayList<>();

        for (BeanDefinition component : components) {

            // Class.forName initializes each class found, running its static initializers. It
            // throws ClassNotFoundException if the class cannot be loaded.
            Class<E> cls = (Class<E>) Class.forName(component.getBeanClassName());
            if (!includeAbs) {
                if (Modifier.isAbstract(cls.getModifiers())) {
                    // 是抽象类，不添加
                    continue;
                }
            }
            subClasses.add(cls);
        }
        return subClasses;
    }

    /**
     * 获取指定类所有的子类
     * <p>
     * 在使用时注意递归调用的问题,本方法具备继承的完整性,如T1->T2->T3
     * methodA中调用getSubTypes(T1)时,将会返回T2,T3类，如在methodB中调用了
     * getSubTypes(T2)将会返回T3类.</p>
     *
     * @param packageName   指定要扫描类的包路径
     * @param clazzName     父类名称
     * @param withAbstract  是否抽象类,<br>
     *                      true:包括抽象类，false:不包括抽象类
     * @return
     * @throws java.lang.ReflectiveOperationException
     */
    public static Collection<Class<?>> getSubTypes(String packageName, String clazzName, boolean withAbstract) throws ReflectiveOperationException {
        // A null filter keeps every class the abstract rule allows.
        return getSubTypes(packageName, clazzName, withAbstract, null);
    }

    /**
     * 获取指定类所有的子类
     * <p>
     * 在使用时注意递归调用的问题,本方法具备继承的完整性,如T1->T2->T3
     * methodA中调用getSubTypes(T1)时,将会返回T2,T3类，如在methodB中调用了
     * getSubTypes(T2)将会返回T3类.</p>
     *
     * @param packageName   指定要扫描类的包路径
     * @param clazzNames    父类名称
     * @param withAbstract  是否抽象类,<br>
     *                      true:包括抽象类，false:不包括抽象类
     * @param fun           过滤器，调用后为true的将会被返回
     * @return
     * @throws java.lang.ReflectiveOperationException
     */
    public static Collection<Class<?>> getSubTypes(String packageName, String[] clazzNames, boolean withAbstract,
                                                   Function<Class<?>, Boolean> fun) throws ReflectiveOperationException {

        // A set, so a class found under several parent names appears once. Order is not kept.
        Set<Class<?>> clazzes = new HashSet<>();

        for (String clazzName : clazzNames) {
            clazzes.addAll(getSubTypes(packageName, clazzName, withAbstract, fun));
        }

        return clazzes;
    }

    /**
     * 获取指定类所有的子类
     * <p>
     * 在使用时注意递归调用的问题,本方法具备继承的完整性,如T1->T2->T3
     * methodA中调用getSubTypes(T1)时,将会返回T2,T3类，如在methodB中调用了
     * getSubTypes(T2)将会返回T3类
     *
     * @param packageName   指定要扫描类的包路径
     * @param clazzName     父类名称
     * @param withAbstract  是否抽象类,<br>
     *                      true:包括抽象类，false:不包括抽象类
     * @param fun           过滤器，调用后为true的将会被返回
     * @return
     * @throws java.lang.ReflectiveOperationException
     */
    public static Collection<Class<?>> getSubTypes(String packageName, String clazzName, boolean withAbstract,
                                                   Function<Class<?>, Boolean> fun) throws ReflectiveOperationException {

        Reflections reflections = new Reflections(packageName, new SubTypesScanner(true));

        Set<String> allClasses = reflections.getStore().getSubTypesOf(clazzName);

        Set<Class<?>> clazzes = new HashSet<>();

        for (String string : allClasses) {
            // Single-argument Class.forName initializes the class, so static initializers run
            // during the scan.
            Class<?> clazz = Class.forName(string);
            // 抽象类和接口只在 withAbstract 为 true 时保留
            if (Modifier.isAbstract(clazz.getModifiers())
                    || Modifier.isInterface(clazz.getModifiers())) {
                if (withAbstract) {
                    if (fun == null || fun.apply(clazz)) {
                        clazzes.add(clazz);
                    }
                }
                continue;
            }

            // When fun is non-null, a false result drops the class.
            if (fun == null || fun.apply(clazz)) {
                clazzes.add(clazz);
            }
        }

        return clazzes;
    }

    /**
     * 获取注解指定的基类中的指定注解Annotation
     * e.g.
     * Annotation baseAnnotation=makeAspect.getClass().getAnnotation(Annotation.class);
     *
     * @param <T> 指定注解继承的类，如果不是，则编译时报错
     * @return 被指定的的注释类型的注释，如果这个基类中不存在这样的注释，则返回null
     */
    public static <T extends Annotation> T getBaseAnnotation(Annotation[] fAnnotations, Class<T> baseAnno) {
        // Matches the exact annotation type only, not subtypes, and returns the first match. A
        // null array gives null.
        T tAnno = null;
        if(fAnnotations!=null) {
            for (Annotation each : fAnnotations) {
                if (each.annotationType().equals(baseAnno)) {
                    tAnno = baseAnno.cast(each);
                    break;
                }
            }
        }
        return tAnno;

    }
}
