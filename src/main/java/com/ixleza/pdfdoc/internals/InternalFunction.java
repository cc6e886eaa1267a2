/*
 * Calls a named public method on a stored object through reflection, looking the method up again
 * on every call.
 */
package com.ixleza.pdfdoc.internals;

import com.ixleza.pdfdoc.PdfException;

/**
 * A method of an object, found by name and argument type when it is called.
 */
public class InternalFunction {
    private final Object target;
    private final String methodName;
    private final Class<?> argType;

    public InternalFunction(Object target, String methodName, Class<?> argType) {
        this.target = target;
        this.methodName = methodName;
        this.argType = argType;
    }

    public void invoke(Object arg) {
        try {
            // getMethod needs a public method whose parameter type is exactly argType. An
            // exception thrown inside the method arrives as InvocationTargetException and, like a
            // failed lookup, becomes a PdfException with its toString text.
            target.getClass().getMethod(methodName, argType).invoke(target, arg);
        } catch (ReflectiveOperationException e) {
            throw new PdfException(e.toString());
        }
    }
}
