// Stand-in for LuaJava (its native library is not here): a Lua value held from Java.
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {
    private final LuaState L;
    final LuaValue value;

    LuaObject(LuaState L, LuaValue value) {
        this.L = L;
        this.value = value;
    }

    public LuaState getLuaState() {
        return L;
    }

    public void push() {
        L.push(value);
    }

    public boolean isFunction() {
        return value.isfunction();
    }

    public int type() {
        return value.type();
    }

    public String typename() {
        return value.typename();
    }
}
