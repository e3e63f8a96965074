// Stand-in for the cocos2d-x engine's reflection helper: a static constant's value, an instance method call.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxReflectionHelper {
    private static final String TAG = "Cocos2dxReflectionHelper";

    /** The value of a static field, or null when it can't be read. */
    @SuppressWarnings("unchecked")
    public static <T> T getConstantValue(final Class aClass, final String constantName) {
        try {
            return (T) aClass.getDeclaredField(constantName).get(null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "can't read " + aClass.getName() + "." + constantName, e);
            return null;
        }
    }

    /** The method's result, or null when it can't be called. */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(final Object instance, final String methodName,
                                             final Class[] parameterTypes, final Object[] parameters) {
        try {
            return (T) instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, parameters);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "can't call " + methodName, e);
            return null;
        }
    }
}
