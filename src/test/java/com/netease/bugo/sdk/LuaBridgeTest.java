/*
 * Tests the Java–Lua bridge on a fresh LuaState per test. registerLuaMethods exposes Module as the
 * global M, and callLuaFunction runs chunks, returning their results and passing Lua errors
 * through the global error_handler. run compiles a chunk, keeps it as a LuaObject and pops it so
 * the stack stays empty.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.bugo.sdk.util.ExceptionUtils;
import com.netease.bugo.sdk.util.LuaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {
  public static class Module {
    public Object[] all(int i, double d, String s, boolean b, LuaObject t, Object o) {
      // A Lua table arrives as a LuaObject, so its type name is returned.
      return new Object[] {i, d, s, b, t.typename(), o};
    }

    public Object[] twice(LuaObject f) throws Exception {
      // A synchronous call back into Lua from inside a Java function.
      return LuaUtils.callLuaFunction(f, new Object[] {5});
    }

    public Object[] fail() {
      throw new IllegalStateException("boom");
    }
  }

  private LuaState L;

  @Before
  public void setUp() throws Exception {
    L = LuaStateFactory.newLuaState();
    L.openLibs();
    LuaBridge.registerLuaMethods(L, "M", Module.class, new Module());
    // The handler prefixes the error with handled: and setGlobal pops the loaded chunk into the
    // global.
    L.LloadBuffer("return 'handled: ' .. tostring(...)".getBytes(), "error_handler");
    L.setGlobal("error_handler");
  }

  private Object[] run(String chunk, Object... args) throws Exception {
    // A 0 from LloadBuffer means the chunk compiled.
    assertEquals(0, L.LloadBuffer(chunk.getBytes("UTF-8"), "test"));
    LuaObject f = L.getLuaObject(-1);
    L.pop(1);
    return LuaUtils.callLuaFunction(f, args);
  }

  @Test
  public void luaCallsARegisteredMethodWithEachParameterType() throws Exception {
    // Lua numbers come back as doubles: the int 3 as 3.0 and the untyped 7 as 7.0.
    assertArrayEquals(new Object[] {3.0, 2.5, "x", true, "table", 7.0},
        run("return M.all(3, 2.5, 'x', true, {}, 7)"));
    // twice calls f(5), and 5 * 2 returns as 10.0.
    assertArrayEquals(new Object[] {10.0}, run("return M.twice(function(x) return x * 2 end)"));
  }

  @Test
  public void badCallsAnswerWithTheirCodes() throws Exception {
    // Too few arguments, or a string where the int belongs, give -1 with a message naming all; a
    // thrown Java exception gives -5.
    assertArrayEquals(new Object[] {-1.0, "参数不足: all"}, run("return M.all(1)"));
    assertArrayEquals(new Object[] {-1.0, "参数错误: all"}, run("return M.all('a', 2.5, 'x', true, {}, 7)"));
    assertEquals(-5.0, run("return M.fail()")[0]);
  }

  @Test
  public void callLuaFunctionReturnsResultsAndReportsErrorsThroughTheHandler() throws Exception {
    assertArrayEquals(new Object[] {1.0, "two", "arg"}, run("return 1, 'two', ...", "arg"));
    // A chunk with no return gives an empty array, not null.
    assertArrayEquals(new Object[0], run("local x = 1"));
    try {
      run("error('bad')");
      fail();
    } catch (ExceptionUtils.DetailedException e) {
      assertTrue(e.getDetail(), e.getDetail().startsWith("handled: ") && e.getDetail().contains("bad"));
    }
  }

  @Test
  public void mapsAndGlobalsRoundTrip() throws Exception {
    Map<String, Object> inner = new HashMap<>();
    inner.put("k", "v");
    Map<String, Object> cfg = new HashMap<>();
    cfg.put("name", "bugo");
    // The Java list becomes a 1-based table: list[2] is b, and #list is 2, read back as 2.0.
    cfg.put("list", Arrays.asList(1, "b"));
    cfg.put("inner", inner);
    LuaUtils.setGlobalValue(L, "cfg", LuaUtils.pushMap(L, cfg));
    assertArrayEquals(new Object[] {"bugo", "b", "v", 2.0},
        run("return cfg.name, cfg.list[2], cfg.inner.k, #cfg.list"));
    LuaUtils.setGlobalValue(L, "n", 4);
    run("n = n + 1");
    assertEquals(5.0, LuaUtils.getGlobalValue(L, "n"));
    // Every call left the stack as it found it.
    assertEquals(0, L.getTop());
  }
}
