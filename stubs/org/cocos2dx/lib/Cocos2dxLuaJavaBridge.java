// Stand-in for Cocos2d-x's Lua bridge (the engine and its Lua state are not rebuilt): each call is
// kept for a caller to read, as {function, value}.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String[]> calls = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        calls.add(new String[] {String.valueOf(luaFunctionId), value});
        // Cocos2d-x runs the Lua function and returns a value from it; here nothing runs and 0 is
        // fixed.
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(new String[] {luaFunctionName, value});
        return 0;
    }
}
