/*
 * Finds how a public method is spelled, given its name in any letter case and its exact parameter
 * types.
 */
package com.ixleza.pdfdoc.midlevel;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /**
     * The name of the public method of the type that has the given name, in any letter case, and the given
     * parameter types; the given name if the type has none.
     */
    public static String findMethodName(String name, Class<?> type, Class<?>[] parameterTypes) {
        for (Method method : type.getMethods()) {
            // Parameter classes must match exactly, position by position. If several methods
            // match, the order of getMethods decides which one wins.
            if (method.getName().equalsIgnoreCase(name) && Arrays.equals(method.getParameterTypes(), parameterTypes))
                return method.getName();
        }
        return name;
    }
}
