// Stand-in for LuaJava (its native library is not here): makes Lua states, run by LuaJ.
package org.keplerproject.luajava;

public final class LuaStateFactory {
    public static LuaState newLuaState() {
        // Unlike LuaJava, the state is not registered for later lookup.
        return new LuaState();
    }
}
