// Stand-in for LuaJava's LuaState (its native library is not here), run by LuaJ (Lua 5.2). Like the
// C API, each call from Lua into a JavaFunction gets a stack frame of its own; indices count from 1
// at the bottom of the current frame, or from -1 at its top.
package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class LuaState {
    public static final int LUA_MULTRET = -1;
    private static final int LUA_ERRRUN = 2;
    private static final int LUA_ERRSYNTAX = 3;
    private static final String[] TYPE_NAMES = {"no value", "nil", "boolean", "userdata", "number",
            "string", "table", "function", "userdata", "thread"};

    private Globals globals = new Globals();
    private LuaValue xpcall = LuaValue.NIL;
    private final Deque<List<LuaValue>> frames = new ArrayDeque<>();
    private boolean closed;

    LuaState() {
        frames.push(new ArrayList<LuaValue>());
    }

    private List<LuaValue> stack() {
        return frames.peek();
    }

    private int absIndex(int idx) {
        return idx < 0 ? stack().size() + idx + 1 : idx;
    }

    LuaValue value(int idx) {
        int i = absIndex(idx);
        return i >= 1 && i <= stack().size() ? stack().get(i - 1) : LuaValue.NONE;
    }

    void push(LuaValue value) {
        stack().add(value);
    }

    private LuaValue popValue() {
        return stack().remove(stack().size() - 1);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * The C API's lua_close frees the state for good, while this stub keeps answering calls with
     * empty globals.
     */
    public void close() {
        closed = true;
        globals = new Globals();
        stack().clear();
    }

    public void openLibs() {
        globals = JsePlatform.debugGlobals();
        xpcall = globals.get("xpcall");
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void setGlobal(String name) {
        globals.set(name, popValue());
    }

    public void getField(int idx, String key) {
        push(value(idx).get(key));
    }

    public void setField(int idx, String key) {
        LuaValue table = value(idx);
        table.set(key, popValue());
    }

    public int rawLen(int idx) {
        return value(idx).rawlen();
    }

    public void rawSetI(int idx, int n) {
        LuaValue table = value(idx);
        table.rawset(n, popValue());
    }

    public void createTable(int narr, int nrec) {
        push(new LuaTable(narr, nrec));
    }

    public void pop(int n) {
        setTop(-n - 1);
    }

    public int getTop() {
        return stack().size();
    }

    public void setTop(int idx) {
        int top = absIndex(idx);
        while (stack().size() > top) {
            popValue();
        }
        while (stack().size() < top) {
            push(LuaValue.NIL);
        }
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(final JavaFunction function) throws LuaException {
        push(new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> frame = new ArrayList<>();
                frame.add(LuaValue.userdataOf(function));
                for (int i = 1; i <= args.narg(); i++) {
                    frame.add(args.arg(i));
                }
                frames.push(frame);
                try {
                    int n = function.execute();
                    return LuaValue.varargsOf(frame.subList(frame.size() - n, frame.size()).toArray(new LuaValue[0]));
                } catch (LuaException e) {
                    throw new LuaError(e.getMessage());
                } finally {
                    frames.pop();
                }
            }
        });
    }

    /**
     * Java values become Lua values: null is nil; booleans, numbers and strings are themselves; a
     * byte array is a Lua string of those bytes; a LuaObject is its value; a JavaFunction is a
     * function; any other object (arrays too) is a userdata that toJavaObject gives back.
     */
    public void pushObjectValue(Object obj) throws LuaException {
        if (obj == null) {
            push(LuaValue.NIL);
        } else if (obj instanceof Boolean) {
            push(LuaValue.valueOf((Boolean) obj));
        } else if (obj instanceof Number) {
            push(LuaValue.valueOf(((Number) obj).doubleValue()));
        } else if (obj instanceof String) {
            push(LuaValue.valueOf((String) obj));
        } else if (obj instanceof byte[]) {
            push(LuaValue.valueOf((byte[]) obj));
        } else if (obj instanceof LuaObject) {
            push(((LuaObject) obj).value);
        } else if (obj instanceof JavaFunction) {
            pushJavaFunction((JavaFunction) obj);
        } else {
            push(LuaValue.userdataOf(obj));
        }
    }

    /** Compiles a chunk without running it: 0 and the function, or an error code and its message. */
    public int LloadBuffer(byte[] buffer, String name) {
        try {
            push(globals.load(new ByteArrayInputStream(buffer), name, "bt", globals));
            return 0;
        } catch (LuaError e) {
            push(LuaValue.valueOf(e.getMessage()));
            return LUA_ERRSYNTAX;
        }
    }

    /**
     * Calls the function below the nargs arguments on top. On success its results replace them; on
     * an error the message, passed through the handler at errfunc when one is given, does.
     */
    public int pcall(int nargs, int nresults, int errfunc) {
        LuaValue handler = errfunc == 0 ? LuaValue.NIL : value(errfunc);
        int base = stack().size() - nargs - 1;
        LuaValue function = stack().get(base);
        LuaValue[] args = stack().subList(base + 1, stack().size()).toArray(new LuaValue[0]);
        setTop(base);
        Varargs results;
        try {
            if (handler.isnil()) {
                results = function.invoke(LuaValue.varargsOf(args));
            } else {
                // The handler goes through the global xpcall captured by openLibs, so before
                // openLibs this call itself fails and pcall returns LUA_ERRRUN; the C API's
                // lua_pcall uses the handler with no library loaded.
                Varargs called = xpcall.invoke(LuaValue.varargsOf(new LuaValue[] {function, handler}, LuaValue.varargsOf(args)));
                if (!called.arg1().toboolean()) {
                    push(called.arg(2));
                    return LUA_ERRRUN;
                }
                results = called.subargs(2);
            }
        } catch (LuaError e) {
            LuaValue message = e.getMessageObject();
            push(message == null ? LuaValue.NIL : message);
            return LUA_ERRRUN;
        }
        int count = nresults == LUA_MULTRET ? results.narg() : nresults;
        for (int i = 1; i <= count; i++) {
            push(results.arg(i));
        }
        return 0;
    }

    public LuaObject getLuaObject(int idx) {
        return new LuaObject(this, value(idx));
    }

    /** nil is null, numbers are Doubles, tables and functions are LuaObjects, userdata its object. */
    public Object toJavaObject(int idx) throws LuaException {
        LuaValue value = value(idx);
        switch (value.type()) {
            case LuaValue.TBOOLEAN: return value.toboolean();
            case LuaValue.TNUMBER: return value.todouble();
            case LuaValue.TSTRING: return value.tojstring();
            case LuaValue.TTABLE:
            case LuaValue.TFUNCTION: return new LuaObject(this, value);
            case LuaValue.TUSERDATA: return value.touserdata();
            default: return null;
        }
    }

    /**
     * A number comes back as its text but stays a number on the stack, whereas the C API's
     * lua_tostring turns the stack slot itself into a string.
     */
    public String toString(int idx) {
        LuaValue value = value(idx);
        return value.isstring() ? value.tojstring() : null;
    }

    public boolean toBoolean(int idx) {
        return value(idx).toboolean();
    }

    public boolean isString(int idx) {
        return value(idx).isstring();
    }

    public int type(int idx) {
        return value(idx).type();
    }

    public String typeName(int type) {
        return TYPE_NAMES[type + 1];
    }
}
