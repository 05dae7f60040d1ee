/*
 * Finds an implementation of a type through the context class loader, using the JDK's
 * ServiceLoader (META-INF/services entries). The project registers none of its own.
 */
package com.belsatro.testcloud.common.util

public final class ClassLoaderUtil {
    public static <T> T getImplClassBySuperClass(Class<T> superClass) {
        Iterator<T> implementations = ServiceLoader.load(superClass).iterator()
        return implementations.hasNext() ? implementations.next() : null
    }
}
