/*
 * Keeps SDK instances keyed by string in a static map and runs their life cycle. init validates
 * the config, sets up optional HTTP DNS, logging, the native library and the client key, then
 * marks the instance live. Capabilities are registered, looked up by name and released on destroy.
 * The application context is static, so every instance shares it, and the latest init sets it.
 * Lookups throw once an instance is marked destroyed.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.Log;

import com.netease.httpdns.HttpDnsService;
import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.LibraryLoader;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SdkInstance {
    public static final String MODULE_NAME = "ursandroidcore";

    private final HashMap<String, URSdkCapability> capabilities = new HashMap<String, URSdkCapability>();
    private boolean destroyed = false;
    private static Context appContext;

    private static ConcurrentHashMap<String, SdkInstance> instances = new ConcurrentHashMap<String, SdkInstance>();
    private NEConfig config;
    private ClientKeyManager keyManager;

    boolean httpDnsRequired = true;  //为true时，若未加入网易httpdns（'com.netease.na.httpdns:httpdns:x.x.x'），初始化SDK会抛出异常

    /**
     * Returns the first instance met while iterating the ConcurrentHashMap, whose order is
     * unspecified, so with several keys the choice is arbitrary. Throws when there is none or it
     * is destroyed.
     */
    public static SdkInstance getCurrentInstance() {
        SdkInstance instance = null;
        for (SdkInstance value : instances.values()) {
            if (value != null) {
                instance = value;
                break;
            }
        }
        if (instance == null || instance.destroyed) {
            throw new RuntimeException("SDK已被销毁，请重新对SDK进行初始化操作。若APP未完全退出则建议调用SDK的quit()方法");
        }
        return instance;
    }

    public static SdkInstance getInstance(String key) {
        SdkInstance instance = instances.get(key);
        // Creates and stores an instance the first time a key is used. A destroyed instance is
        // returned from the map as it is, so this throws instead of creating a fresh one.
        if (instance == null) {
            instance = new SdkInstance();
            instances.put(key, instance);
        }

        if (instance.destroyed) {
            throw new RuntimeException("SDK已被销毁，请重新对SDK进行初始化操作。若APP未完全退出则建议调用SDK的quit()方法");
        }
        return instance;
    }

    public void init(Context context, boolean loadOld, NEConfig config) throws SDKInitException {
        boolean httpDnsExist = false;
        if (context == null) {
            throw new SDKInitException("无法创建SDK[Context为空]");
        }
        if (config == null) {
            throw new SDKInitException("无法创建SDK[NEConfig为空]");
        }
        if (!Commons.notEmpty(config.getProduct(), config.getURSServerPublicKey(), config.getURSClientPrivateKey())) {
            throw new SDKInitException(String.format("无法创建SDK[关键参数为空 product:%s, serverPubKey:%s, clientPrivateKey:%s]",
                    config.getProduct(), config.getURSServerPublicKey(), config.getURSClientPrivateKey()));
        }
        // appContext and config are assigned before the try, so they stay set even when init later
        // fails.
        appContext = context.getApplicationContext();
        this.config = config;
        try {
            //调用httpdns，若未添加httpdns, 会抛出异常
            try {
                // A missing HttpDnsService is caught here, and its absence only matters after
                // setup, when httpDnsRequired is checked.
                HttpDnsService.getInstance().init(context);
                httpDnsExist = true;
            } catch (Throwable error) {
                Trace.p(this.getClass(), "none 'com.netease.na.httpdns:httpdns:x.x.x'");
            }
            if (httpDnsExist) {
                try {
                    HttpDnsService.getInstance().clearDNSCache();
                } catch (Throwable e) {

                }
            }

            SdkLogger.initAndStart(appContext, config.getProduct());
            // The native library is loaded before ClientKeyManager is created, and its constructor
            // and initKey read values through NELoginJni.
            LibraryLoader.load(context, MODULE_NAME);
            keyManager = new ClientKeyManager();
            keyManager.initKey(context, config.getURSServerPublicKey());
            if (loadOld) config.loadOld();
            else config.removeOld();
            Trace.p(SdkInstance.class, "SDK Init done.\nProduct:%s\npk:%s", config.getProduct(), config.getURSServerPublicKey());
        } catch (Throwable t) {
            // Every failure is logged with code -15. SDKInitExceptions are rethrown unchanged, and
            // any other Throwable is wrapped.
            SdkLogger.e(config.getProduct(), SdkInstance.class, -15, t.getMessage());
            if (t instanceof SDKInitException) {
                throw (SDKInitException) t;
            }
            throw new SDKInitException("Sdk init failed:" + t.getMessage(), t);
        }

        // destroyed is cleared only when setup succeeded and HTTP DNS is present or not required.
        // Otherwise the instance keeps its earlier state.
        if (httpDnsRequired && !httpDnsExist) {
            throw new SDKInitException("没有加入网易httpdns");
        } else {
            destroyed = false;
        }
    }

    void registerCapability(URSdkCapability capability) {
        URSdkEnv env = new URSdkEnv(getAppContext());
        if (capability != null) {
            // The version check only logs and never blocks. A capability registered under an
            // existing name replaces the earlier one in the map.
            checkMinVersion(capability.getName(), capability.requiredMinSdkVersion());
            capability.setup(env);
            capabilities.put(capability.getName(), capability);
        }
    }

    private static void checkMinVersion(String capName, String minRequired) {
        try {
            double sdkVersion = parseVersion("2.4.5");
            double requiredLevel = parseVersion(minRequired);
            if (sdkVersion < requiredLevel) {
                String message = capName + " 需要最低为" + minRequired +
                        "版本的sdk，请升级。https://git.example/sdk/wikis/Home";
                Log.e("URSdk", message);
                Log.w("URSdk", message);
            }
        } catch (Exception e) {
        }
    }

    public void setHttpDnsRequired(boolean httpDnsRequired) {
        this.httpDnsRequired = httpDnsRequired;
    }

    public static android.content.Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps the first dot and drops the rest: 2.4.5 gives front 2. and back 45, so 2.45. A string
     * without a dot gives index 0, so 3 becomes 3.0. Parse errors surface as exceptions, which
     * checkMinVersion swallows.
     */
    private static double parseVersion(String versionCode) {
        int firstDotIdx = versionCode.indexOf(".") + 1;
        String front = versionCode.substring(0, firstDotIdx);
        String back = versionCode.substring(firstDotIdx, versionCode.length());
        back = back.replace(".", "");
        return Double.valueOf(front + back);
    }

    @SuppressWarnings("unchecked")
    <T> T getCapability(String name) {
        return (T) capabilities.get(name);
    }

    public NEConfig getConfig() {
        return config;
    }

    String getClientKey() {
        return keyManager.getClientKey();
    }

    /**
     * Needs config from init; getConfig() is dereferenced here.
     */
    void destroy() {
        // Each capability is released in turn, and a URSCapabilityException from one does not stop
        // the rest. The capabilities stay in the map afterwards.
        releaseCapabilities();
        if (SdkLogger.INSTANCE(getConfig().getProduct()) != null) {
            SdkLogger.INSTANCE(getConfig().getProduct()).stop();
        }

        destroyed = true;
    }

    private void releaseCapabilities() {
        Collection<URSdkCapability> caps = capabilities.values();
        for (URSdkCapability cap : caps) {
            try {
                cap.release();
            } catch (URSdkCapability.URSCapabilityException e) {
            }
        }
    }
}
