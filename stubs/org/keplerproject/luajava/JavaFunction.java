// Stand-in for LuaJava (its native library is not here): a Java function callable from Lua. When Lua
// calls it, execute() sees the function itself in slot 1 and the arguments from slot 2, and returns
// how many values on top of its stack are its results.
package org.keplerproject.luajava;

public abstract class JavaFunction {
    protected LuaState L;

    public JavaFunction(LuaState L) {
        this.L = L;
    }

    public abstract int execute() throws LuaException;

    public void register(String name) throws LuaException {
        L.pushJavaFunction(this);
        L.setGlobal(name);
    }
}
