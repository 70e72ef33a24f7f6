// Stand-in for LuaJava (its native library is not here): converts a Lua argument to a Java parameter.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public final class LuaJavaAPI {
    /**
     * A number goes to a numeric parameter (Double where the parameter is Object or Number), a string
     * to a String, a boolean to a boolean, a table or function to a LuaObject, a Java object to a
     * parameter of its class, nil to any reference type; anything else throws.
     */
    public static Object compareTypes(LuaState L, Class parameter, int idx) throws LuaException {
        LuaValue value = L.value(idx);
        switch (value.type()) {
            case LuaValue.TNIL:
            case LuaValue.TNONE:
                if (!parameter.isPrimitive()) {
                    return null;
                }
                break;
            case LuaValue.TBOOLEAN:
                if (parameter == boolean.class || parameter.isAssignableFrom(Boolean.class)) {
                    return value.toboolean();
                }
                break;
            case LuaValue.TNUMBER:
                double d = value.todouble();
                if (parameter == int.class || parameter == Integer.class) return (int) d;
                if (parameter == long.class || parameter == Long.class) return (long) d;
                if (parameter == float.class || parameter == Float.class) return (float) d;
                if (parameter == short.class || parameter == Short.class) return (short) d;
                if (parameter == byte.class || parameter == Byte.class) return (byte) d;
                if (parameter == double.class || parameter.isAssignableFrom(Double.class)) return d;
                break;
            case LuaValue.TSTRING:
                if (parameter.isAssignableFrom(String.class)) {
                    return value.tojstring();
                }
                break;
            case LuaValue.TTABLE:
            case LuaValue.TFUNCTION:
                if (parameter.isAssignableFrom(LuaObject.class)) {
                    return new LuaObject(L, value);
                }
                break;
            case LuaValue.TUSERDATA:
                Object object = value.touserdata();
                if (parameter.isInstance(object)) {
                    return object;
                }
                break;
        }
        throw new LuaException("Invalid Parameter: " + value.typename() + " for " + parameter.getName());
    }
}
