// Stand-in for Cocos2d-x's reflection helper: calls the named method by reflection.
package org.cocos2dx.lib;

import android.util.Log;

import java.lang.reflect.Method;

public class Cocos2dxReflectionHelper {
    public static <T> T invokeInstanceMethod(Object instance, String methodName, Class[] parameterTypes, Object[] parameters) {
        try {
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return (T) method.invoke(instance, parameters);
        } catch (Exception e) {
            Log.e("Cocos2dxReflectionHelper", "invoke " + methodName + " failed", e);
            return null;
        }
    }
}
