/*
 * Extends the pass-through class loader provider with a fallback: when the default provider cannot
 * find a class by name, a class loader set through setExtClassLoader is tried instead.
 * initSystemProperty names this class in the java.rmi.server.RMIClassLoaderSpi property. It has to
 * run before RMIClassLoader first selects its provider, or the property is ignored. Proxy class
 * loading only adds output to standard error before rethrowing.
 */
package com.telrito.jmxfw.util.rmi;

import com.telrito.common.util.ToolUtilities;

import java.net.MalformedURLException;

public class LvRMIClassLoaderSpi extends DefaultRmiClassLoaderSpi {

    /**
     * Shared by all instances and null until set. The volatile field and synchronized accessors
     * make a loader set on one thread visible to class loading on others.
     */
    static volatile ClassLoader _extClassLoader = null;

    public synchronized static ClassLoader getExtClassLoader() {
        return _extClassLoader;
    }

    public synchronized static void setExtClassLoader(ClassLoader cl) {
        LvRMIClassLoaderSpi._extClassLoader = cl;
    }

    public LvRMIClassLoaderSpi() {
        super();
    }

    @Override
    public Class<?> loadClass(String codebase, String name, ClassLoader defaultLoader)
            throws MalformedURLException, ClassNotFoundException {
        Class<?> val = null;
        try {
            val = super.loadClass(codebase, name, defaultLoader);
            return val;
        } catch (ClassNotFoundException exp) {
            ClassLoader cl = getExtClassLoader();
            if (cl != null) {
                return cl.loadClass(name);
            } else {
                throw exp;
            }
        }

    }

    @Override
    public Class<?> loadProxyClass(String codebase, String[] interfaces,
            ClassLoader defaultLoader)
            throws MalformedURLException, ClassNotFoundException {
        try {
            Class<?> val = super.loadProxyClass(codebase, interfaces,
                    defaultLoader);
            return val;
        } catch (MalformedURLException exp) {
            System.err.println("Failed load class : " + interfaces + ", codebase = " +
                    codebase);
            throw exp;
        } catch (ClassNotFoundException exp) {
            System.err.println("Failed load class : " + interfaces + ", codebase = " +
                    codebase);
            throw exp;
        } catch (Throwable err1) {
            System.err.println("Failed load class : " + interfaces + ", codebase = " +
                    codebase);
            ToolUtilities.throwRuntimeException(err1);
            return null;
        }
    }

    @Override
    public ClassLoader getClassLoader(String codebase) throws MalformedURLException {
        return super.getClassLoader(codebase);
    }

    @Override
    public String getClassAnnotation(Class<?> cl) {
        return super.getClassAnnotation(cl);
    }

    /**
     * Must be called before RMIClassLoader is first used, because the JDK reads this property once
     * when it chooses its provider.
     */
    public static void initSystemProperty() {
        System.setProperty("java.rmi.server.RMIClassLoaderSpi",
                LvRMIClassLoaderSpi.class.getName());
    }

}
