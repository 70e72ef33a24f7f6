/*
 * Keeps Lua callbacks and contexts keyed by login state until the matching result arrives, then
 * answers each state once through BugoManager.callFunction. register records the state as
 * pendingKey too, so results with a null state go to the most recent registration. Success, error
 * and status become {0, null, authCode}, {code, message, null} and {token, null, null}.
 */
package com.netease.bugo.sdk.account;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.b.LoginCallback;

import java.util.HashMap;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class LuaAuthCallbackStore implements LoginCallback {
    private Map<String, LuaObject> callbacks = new HashMap<>();
    private Map<String, Object> contexts = new HashMap<>();
    private String pendingKey;

    /**
     * @param objects state, authCode
     */
    @Override
    public void onSuccess(Object[] objects) {
        // objects[0] is the state; when it is null the last registered state is used instead.
        String state = objects[0] == null ? pendingKey : (String) objects[0];
        if (state != null) {
            LuaObject callback = callbacks.get(state);
            Object context = contexts.get(state);
            Object authCode = objects[1];
            callbacks.remove(state);
            contexts.remove(state);
            // Entries are removed before the call, so a repeated reply for the same state finds no
            // callback and passes nulls.
            BugoManager.getInstance().callFunction(callback, context,new Object[] {0, null, authCode});
        }
    }

    @Override
    public void onError(Object[] objects) {
        String state = objects[0] == null ? pendingKey : (String) objects[0];
        if (state != null) {
            LuaObject callback = callbacks.get(state);
            Object context = contexts.get(state);
            Object code = objects[1];
            Object message = objects[2];
            callbacks.remove(state);
            contexts.remove(state);
            BugoManager.getInstance().callFunction(callback, context,new Object[] {code, message, null});
        }
    }
    @Override
    public void onStatus(Object[] objects) {
        // Status results also consume the registration, so a later success for that state finds
        // nothing.
        String state = objects[0] == null ? pendingKey : (String) objects[0];
        if (state != null) {
            LuaObject callback = callbacks.get(state);
            Object context = contexts.get(state);
            Object token = objects[1];
            callbacks.remove(state);
            contexts.remove(state);
            BugoManager.getInstance().callFunction(callback, context,new Object[] {token, null, null});
        }
    }

    public void register(String state, LuaObject callback, Object context) {
        // Registering again replaces the fallback state without removing earlier map entries.
        pendingKey = state;
        callbacks.put(state, callback);
        contexts.put(state, context);
    }
}
