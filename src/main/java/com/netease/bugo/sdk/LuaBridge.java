/*
 * Exposes a Java object's public methods to Lua as a global table of callable functions.
 * registerLuaMethods builds the table from the given class's methods, resolves each one on the
 * object's own class and wraps it in a LuaMethodFunction. When Lua calls an entry, execute
 * converts the Lua arguments to the Java parameter types, invokes the method reflectively and
 * pushes the outcome back as Lua return values.
 */
package com.netease.bugo.sdk;

import java.lang.reflect.Method;

import com.netease.bugo.sdk.util.LuaUtils;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaJavaAPI;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

public class LuaBridge {
	public static void registerLuaMethods(LuaState L, String name,
			Class clz, Object obj) {
		Method[] methods = clz.getMethods();

		LuaObject lobj = LuaUtils.createTable(L, methods.length);
		for (int i = 0; i < methods.length; i++) {
			Method m;
			try {
				// Looking up the same name and parameter types on obj's runtime class binds the
				// implementation. A method missing there is logged and left out of the table, and
				// the loop continues.
				m = obj
						.getClass()
						.getMethod(methods[i].getName(),
								methods[i].getParameterTypes());
				LuaMethodFunction func = new LuaMethodFunction(L, obj, m);
				// Fields are keyed by name only, so methods sharing a name end up in one field
				// holding whichever was set last.
				LuaUtils.setTableField(L, lobj, m.getName(), func);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (LuaException e) {
				e.printStackTrace();
			}
		}
		try {
			LuaUtils.setGlobalValue(L, name, lobj);
		} catch (LuaException e) {
			e.printStackTrace();
		}
	}

	public static class LuaMethodFunction extends JavaFunction {
		private Object mObj;
		private Method mMeth;

		public LuaMethodFunction(LuaState luaState, Object obj, Method meth) {
			super(luaState);
			mObj = obj;
			mMeth = meth;
		}

		@Override
		public int execute() throws LuaException {
			Class<?>[] cls = mMeth.getParameterTypes();
		
			// Stack slot 1 holds the called function, so arguments start at slot 2. For example, a
			// two-parameter method called from Lua with two arguments sees a top of 3 and a total
			// of 2.
			int total = L.getTop() - 1;
			if (total < cls.length) {
				// Failures come back to Lua as two values, a code and a message: -1 for too few or
				// unconvertible arguments, and -5 when the invoked method throws.
				return pushResult(new Object[] { -1,
						"参数不足: " + mMeth.getName() });
			}
			
			Object[] params = new Object[cls.length];
			for (int i = 0; i < cls.length; i++) {
				try {
					// Parameter i is read from stack slot i + 2 and converted to cls[i]. Lua
					// arguments beyond the parameter count are ignored.
					params[i] = LuaJavaAPI.compareTypes(L, cls[i], i + 2);
				} catch (LuaException e) {
					return pushResult(new Object[] { -1,
							"参数错误: " + mMeth.getName() });
				}
			}
			Object result = null;
			try {
				result = mMeth.invoke(mObj, params);
			} catch (Exception e) {
				e.printStackTrace();
				return pushResult(new Object[] { -5, e.getMessage() });
			}
			return pushResult(result);
		}

		/**
		 * A null or void result pushes nothing. An Object[] is spread into one Lua value per
		 * element, so returning {0, null, 3} gives Lua three return values; anything else is
		 * pushed as one value.
		 */
		private int pushResult(Object results) throws LuaException {
			if (results == null)
				return 0;

			if (results instanceof Object[]) {
				for (int i = 0; i < ((Object[]) results).length; i++) {
					L.pushObjectValue(((Object[]) results)[i]);
				}
				return ((Object[]) results).length;
			} else {
				L.pushObjectValue(results);
				return 1;
			}
		}
	}
}
