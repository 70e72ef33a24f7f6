/*
 * Keeps the SDK's shared static state: the app context, each product's config, the config created
 * last, and error handlers by type. attach builds its URSAPIBuilder from that last config, so a
 * createAPI call must succeed first; before that, current is null.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.SparseArray;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSErrorHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry: createAPI sets up a product's SDK instance; attach gives the API calls that
 * answer one callback, for the last product created.
 */
public class URSdk {
    private static Context context;
    private static NEConfig current;
    private static final ConcurrentHashMap<String, NEConfig> configs = new ConcurrentHashMap<String, NEConfig>();
    private static final SparseArray<URSErrorHandler> errorHandlers = new SparseArray<URSErrorHandler>();

    /** False, and logged, when the SDK can't be set up (a missing key, say). */
    public static boolean createAPI(Context ctx, boolean loadOld, NEConfig config) {
        // The application context is stored first, so it is kept even if init then fails.
        context = ctx.getApplicationContext();
        try {
            SdkInstance.getInstance(config.getProduct()).init(ctx, loadOld, config);
        } catch (SDKInitException e) {
            NELog.e("URSdk", NELog.stackWriter(e));
            return false;
        }
        // Only a successful init registers the config. A later config with the same product
        // replaces the earlier one and becomes current.
        configs.put(config.getProduct(), config);
        current = config;
        return true;
    }

    public static URSAPIBuilder attach(URSAPICallback callback) {
        return new URSAPIBuilder(callback, current);
    }

    public static NEConfig getConfig(String product) {
        // ConcurrentHashMap rejects a null key, so a null product is answered with null here
        // instead.
        return product == null ? null : configs.get(product);
    }

    public static Context getContext() {
        return context;
    }

    /** Type 7 handles errors of every type, ahead of the handler of the error's own type. */
    public static void setGlobalErrorHandler(int type, URSErrorHandler handler) {
        // Setting a type again replaces its handler, and getGlobalErrorHandler gives null for a
        // type that has none.
        errorHandlers.put(type, handler);
    }

    public static URSErrorHandler getGlobalErrorHandler(int type) {
        return errorHandlers.get(type);
    }
}
