// Stand-in for LuaJava (its native library is not here): the checked exception of the Java side.
package org.keplerproject.luajava;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
