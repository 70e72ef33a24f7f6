/*
 * Bridges Java values and a LuaJava state. Nested maps and lists become Lua tables recursively,
 * globals are read and written, and Lua functions are called under pcall with a global named
 * error_handler as the message handler. The table helpers pop what they push and return LuaObject
 * handles, leaving nothing on the stack. callLuaFunction instead empties the whole stack before
 * and after the call, so nothing can be kept on it across a call.
 */
package com.netease.bugo.sdk.util;

import android.util.Log;

import java.util.List;
import java.util.Map;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

public class LuaUtils {
    public static LuaObject pushMap(LuaState luaState, Map<String, ?> map) throws LuaException {
        // Nested maps and lists are converted first, and the resulting table handles are stored as
        // the field values.
        LuaObject tbl = createTable(luaState, map.size());
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof Map) {
                value = pushMap(luaState, (Map<String, ?>) value);
            } else if (value instanceof List) {
                value = pushList(luaState, (List<?>) value);
            }
            setTableField(luaState, tbl, key, value);
        }
        return tbl;
    }

    public static LuaObject pushList(LuaState luaState, List<?> list) throws LuaException {
        LuaObject tbl = createTable(luaState, list.size());
        // Lua arrays are 1-based: [a, b] becomes t[1] = a and t[2] = b.
        int index = 1;
        for (Object val: list) {
            if (val instanceof Map) {
                val = pushMap(luaState, (Map<String, ?>) val);
            } else if (val instanceof List) {
                val = pushList(luaState, (List<?>) val);
            }
            setTableField(luaState, tbl, index, val);
            index++;
        }
        return tbl;
    }

    public static LuaObject createTable(LuaState luaState, int arrayCount) {
        luaState.createTable(0, arrayCount);
        // The handle is taken while the table is on top and stays usable after its slot is popped.
        LuaObject tbl = luaState.getLuaObject(-1);
        luaState.pop(1);
        return tbl;
    }


    public static void setTableField(LuaState luaState, LuaObject tbl, Object keyField, Object val) throws
            LuaException {
        // 放入lua table字段
        tbl.push();
        // The table now sits at -2 and the value at -1. setField or rawSetI pops the value, and
        // the pop below removes the table; rawSetI sets the slot without metamethods.
        luaState.pushObjectValue(val);
        if (keyField instanceof String) {
            luaState.setField(-2, (String) keyField);
        } else if (keyField instanceof Integer) {
            luaState.rawSetI(-2, (int) keyField);
        }
        luaState.pop(1);
    }

    public static void setGlobalValue(LuaState luaState, String key, Object value) throws LuaException {
        luaState.pushObjectValue(value);
        // setGlobal pops the pushed value.
        luaState.setGlobal(key);
    }

    public static Object getGlobalValue(LuaState luaState, String key) throws LuaException {
        luaState.getGlobal(key);
        Object value = luaState.toJavaObject(-1);
        luaState.pop(1);
        return value;
    }

    public static Object[] callLuaFunction(LuaObject func, Object[] args) throws LuaException, ExceptionUtils.DetailedException {
        LuaState luaState = func.getLuaState();
        // A non-function fails with an unchecked RuntimeException, not a DetailedException.
        if (!func.isFunction()) {
            Log.e("Lua", "参数类型错误，不是Lua Function," + func.type() + ":" + func.typename());
            throw new RuntimeException("参数类型错误，不是Lua Function");
        }

        luaState.setTop(0);

        // 先压error_handler
        luaState.getGlobal("error_handler");

        // 再压入调用函数
        func.push();


        // 再压入参数
        int argsCount = args == null ? 0 : args.length;
        for (int i = 0; i < argsCount; i++) {
            luaState.pushObjectValue(args[i]);
        }

        // The handler is in slot 1 and the top is argsCount + 2, so -argsCount - 2 points at it.
        // With 2 args, the top is 4 and -4 is slot 1.
        int err = luaState.pcall(argsCount, LuaState.LUA_MULTRET, -argsCount - 2);

        if (err != 0) {
            Log.e("Lua", "Lua pcall出错，err=" + err);
            if (luaState.isString(-1)) {
                String errMsg = luaState.toString(-1);
                luaState.pop(1);
                Log.e("lua", errMsg);
                throw new ExceptionUtils.DetailedException(errMsg);
            }
            // A non-string error value is dropped and reported with only its pcall code.
            luaState.pop(1);
            throw new ExceptionUtils.DetailedException(String.format("[%d] 未知错误", err));
        }

        // The handler stays in slot 1, so the results are slots 2..top, read from the top down:
        // results[i-1] holds stack slot i+1.
        int resultCount = luaState.getTop() - 1;
        Object[] results = new Object[resultCount];
        for (int i = resultCount; i > 0; i--) {
            results[i - 1] = luaState.toJavaObject(-1);
            luaState.pop(1);
        }
        luaState.setTop(0);
        return results;
    }
}
