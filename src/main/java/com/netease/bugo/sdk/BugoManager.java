/*
 * Runs a singleton that hosts a Lua interpreter and wires it to the app's Java modules. init
 * starts a bundle update through BundleManager, and initLua builds the LuaState. initLua installs
 * a module searcher over the bundle cache, the script path and the assets, loads the main and
 * error_handler chunks, exposes each module as a Lua table through LuaBridge, and sets device and
 * version globals. Java code reaches Lua through dispatch or callFunction, which re-post
 * themselves onto the main thread and send failures to the crash handler's upload paths. The
 * initialized and loginPending flags decide which calls reach Lua before the update finishes.
 */
package com.netease.bugo.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.sdk.Network.Network;
import com.netease.bugo.sdk.Pay.Pay;
import com.netease.bugo.sdk.account.Account;
import com.netease.bugo.sdk.b.QqLogin;
import com.netease.bugo.sdk.b.WxLogin;
import com.netease.bugo.sdk.bundle.BundleCacheManager;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.c.MediaManager;
import com.netease.bugo.sdk.cocos.Cocos;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.Gravity;
import com.netease.bugo.sdk.lua.common.Common;
import com.netease.bugo.sdk.lua.common.CommonAndroid;
import com.netease.bugo.sdk.lua.interfaces.IAccount;
import com.netease.bugo.sdk.lua.interfaces.ICocos;
import com.netease.bugo.sdk.lua.interfaces.ICommon;
import com.netease.bugo.sdk.lua.interfaces.ICommonAndroid;
import com.netease.bugo.sdk.lua.interfaces.IGame;
import com.netease.bugo.sdk.lua.interfaces.IGravity;
import com.netease.bugo.sdk.lua.interfaces.ILocation;
import com.netease.bugo.sdk.lua.interfaces.IMedia;
import com.netease.bugo.sdk.lua.interfaces.INetwork;
import com.netease.bugo.sdk.lua.interfaces.IPay;
import com.netease.bugo.sdk.lua.interfaces.IShare;
import com.netease.bugo.sdk.lua.interfaces.IUI;
import com.netease.bugo.sdk.lua.location.Location;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoDebugCallback;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.share2.ShareManager;
import com.netease.bugo.sdk.ui.UI;
import com.netease.bugo.sdk.util.AppInfoUtil;
import com.netease.bugo.sdk.util.ChannelUtils;
import com.netease.bugo.sdk.util.CommonUtils;
import com.netease.bugo.sdk.util.ExceptionUtils;
import com.netease.bugo.sdk.util.LuaUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

/**
 * Bugo管理器
 */
public class BugoManager {
    /**
     * Receives the text passed to the Lua function bugo_debug; DebugFunction reads it through
     * getDebugCallback.
     */
    private BugoDebugCallback debugCallback;
    private BugoEventHandler eventHandler;
    private BugoConfig config;
    /**
     * Set only by setCallbacks, which must run before init because setGlobals calls getStatus and
     * isConnected on pointInfo.
     */
    private IMain gameCallback;
    private IPoint pointInfo;
    /**
     * Becomes true only in the update listener's onResult, whatever the result code. Until then,
     * dispatch forwards only sdk_login (deferred) and update_progress.
     */
    private boolean initialized = false;
    /**
     * Records that sdk_login arrived before initialization; onResult clears it and replays
     * sdk_login with true.
     */
    private boolean loginPending = false;
    /**
     * Each initLua closes and replaces this, so Lua objects taken from an earlier state belong to
     * a closed state.
     */
    private LuaState luaState;
    /**
     * These module instances are created once and registered again on every rebuilt LuaState, so
     * their Java-side state survives a Lua reload.
     */
    private Network network = new Network();
    private Account account = new Account();
    private UI ui = new UI();
    private Game game = new Game();
    private Common common = new Common();
    private CommonAndroid commonAndroid = new CommonAndroid();
    private Pay pay = new Pay();
    private Location location = new Location();
    private MediaManager media = new MediaManager();
    private ShareManager share = new ShareManager();
    private Gravity gravity = new Gravity();
    /**
     * Holds objects under random UUID keys from stashObject until popObject removes them.
     */
    private Map<String,Object> pendingObjects = new HashMap<>();
    private Cocos cocos = new Cocos();
    /**
     * Passed to init_waiting when sdk_login comes in before initialization.
     */
    private String appOrigin;

    /**
     * 微信授权助手
     */
    public WxLogin getWxAuthorizer() {
        return account == null ? null : account.getWxAuthorizer();
    }

    /**
     * QQ授权助手
     */
    public QqLogin getQQAuthorizer() {
        return account == null ? null : account.getQQAuthorizer();
    }

    /**
     * 内部实例
     */
    private static BugoManager instance;

    /**
     * 获取内部实例
     */
    public static BugoManager getInstance() {
        // Created lazily on first call; the private constructor makes this the only source of an
        // instance.
        if (instance == null) instance = new BugoManager();
        return instance;
    }

    /**
     * 私有构造函数
     */
    private BugoManager() {

    }

    public Game getGame() {
        return game;
    }

    public MediaManager getMedia() {
        return media;
    }

    public Common getCommon() {
        return common;
    }

    public CommonAndroid getCommonAndroid() {
        return commonAndroid;
    }

    public UI getUI() {
        return ui;
    }

    public ShareManager getShare() {
        return share;
    }

    public BugoEventHandler getEventHandler() {
        return eventHandler;
    }

    public IMain getGameCallback() {
        return gameCallback;
    }

    public IPoint getPointInfo() {
        return pointInfo;
    }

    public Account getAccount() {
        return account;
    }

    public Pay getPay() {
        return pay;
    }

    public Location getLocation() {
        return location;
    }

    public Gravity getGravity() {
        return gravity;
    }

    public Network getNetwork() {
        return network;
    }

    BugoDebugCallback getDebugCallback() {
        return debugCallback;
    }

    public void setDebugCallback(BugoDebugCallback debugCallback) {
        this.debugCallback = debugCallback;
    }

    public BugoConfig getConfig() {
        return config;
    }

    /**
     * 设置回调
     *
     * @param callback BUGO回调
     * @param pointInfo PointSDK信息
     */
    public void setCallbacks(IMain callback, IPoint pointInfo) {
        this.gameCallback = callback;
        this.pointInfo = pointInfo;
    }

    /**
     * 初始化Bugo
     *
     * @param config       配置
     * @param eventHandler 事件回调
     */
    @MainThread
    public void init(BugoConfig config, BugoEventHandler eventHandler) {
        // config and eventHandler are replaced on every call. Module setup and the update run only
        // while initialized is false, so a second call before the update reports a result starts
        // them again.
        appOrigin = config.getOrigin();
        this.config = config;
        this.eventHandler = eventHandler;

        if (!initialized) {
            account.init(config);
            share.init(config);
            // Loads scripts from what is cached now, so Lua can answer update_progress and
            // init_waiting during the update.
            initLua(config);

            Log.e("bugo","开始检测更新");
            BundleManager.getInstance().update(new BundleManager.Listener() {
                ObservableEmitter<Object[]> emitter;
                // subscribe runs during this field's initialization, so emitter is set before
                // onProgress can be called. throttleLatest passes the first pair at once and then
                // at most one per 200 ms, keeping the latest: progress 1 to 10 within 150 ms
                // delivers 1 immediately and 10 when the window ends, all on the main thread.
                Disposable disposable = Observable.create(new ObservableOnSubscribe<Object[]>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object[]> e) throws Exception {
                        emitter = e;
                    }
                })
                        .throttleLatest(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object[]>() {
                            @Override
                            public void accept(Object[] objects) throws Exception {
                                updateProgress(objects);
                            }

                            public void updateProgress(Object[] objects) throws Exception {
                                dispatch("update_progress", objects);
                            }
                        });

                @Override
                public void onResult(int code, String msg) {
                    //初始化完成
                    initialized = true;
                    if (code == 0) {
                        // A successful update rebuilds the whole LuaState, so chunks and modules
                        // come from the refreshed cache and script path.
                        initLua(config);
                        // Stamps crash reports with both versions; an sdkVersion of 1.2 and a
                        // native version of 3 give client_v "1.2(3)".
                        AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().setParam("client_v", BugoSDK.getInstance().sdkVersion + "(" + BugoSDK.getInstance().nativeGetVersion() + ")");
                    }
                    dispatch("init",new Object[] {config.getOrigin()});
                    // Replays a login that Lua saw as init_waiting while the update ran.
                    if (loginPending) {
                        loginPending = false;
                        dispatch("sdk_login", new Object[] {true});
                    }
                }

                @Override
                public void onProgress(int curr, int total) {
                    // Lua receives these as the update_progress arguments, after the function
                    // name.
                    emitter.onNext(new Object[]{curr, total});
                }
            }, 60000);
        }
    }

    /**
     * 初始化脚本
     *
     * @param config 配置
     */
    private void initLua(BugoConfig config) {
        // Must come before any lookup, because loadScript checks BundleCacheManager first.
        BundleCacheManager.getInstance().loadCache();
        final Context context = config.getAppContext();
        // Closes the previous interpreter so a rebuild does not leave two live states.
        if (luaState != null && !luaState.isClosed()) {
            luaState.close();
        }
        luaState = LuaStateFactory.newLuaState();
        luaState.openLibs();
        JavaFunction fun = new JavaFunction(luaState) {

            @Override
            public int execute() throws LuaException {
                // require calls this searcher with the module name on top of the stack. It returns
                // exactly one value: the loaded chunk, or a message string that tells require this
                // searcher found nothing.
                String file = L.toString(-1);
                byte[] byteArray = loadScript(context, file);
                if (byteArray != null) {
                    // The return code is not checked, so on a syntax error the error message left
                    // on the stack becomes the returned value.
                    L.LloadBuffer(byteArray, file);
                } else {
                    L.pushString("Cannot load module " + file);
                }
                return 1;
            }
        };

        try {
            // Appends fun after the existing searchers so the built-in ones are tried first; with
            // the standard four entries it lands at index 5.
            luaState.getGlobal("package");                                   /* "package" */
            luaState.getField(-1, "searchers");                            /* "searchers" */
            int len = luaState.rawLen(-1);
            luaState.pushJavaFunction(fun);
            luaState.rawSetI(-2, len + 1);
            luaState.pop(1);
        } catch (LuaException e) {
            e.printStackTrace();
        } finally {
            // Clears the package and searchers tables from the stack even when a step above
            // throws.
            luaState.setTop(0);
        }

        try {
            // Replaces Lua's print so script output goes to logcat.
            new PrintFunction(luaState).register("print");
        } catch (LuaException e) {
            e.printStackTrace();
        }

        try {
            new DebugFunction(luaState).register("bugo_debug");
        } catch (LuaException e) {
            e.printStackTrace();
        }

        // runScript only compiles each chunk and stores it as a global; nothing runs until callLua
        // invokes main.
        runScript(context, "main");
        runScript(context, "error_handler");

        LuaBridge.registerLuaMethods(luaState, "Network", INetwork.class, network);
        LuaBridge.registerLuaMethods(luaState, "Account", IAccount.class, account);
        LuaBridge.registerLuaMethods(luaState, "UI", IUI.class, ui);
        LuaBridge.registerLuaMethods(luaState, "Game", IGame.class, game);
        LuaBridge.registerLuaMethods(luaState, "Common", ICommon.class, common);
        // CommonAndroid is exposed to Lua under the table name Common1, not CommonAndroid.
        LuaBridge.registerLuaMethods(luaState, "Common1", ICommonAndroid.class, commonAndroid);
        LuaBridge.registerLuaMethods(luaState, "Pay", IPay.class, pay);
        LuaBridge.registerLuaMethods(luaState, "Location", ILocation.class, location);
        LuaBridge.registerLuaMethods(luaState, "Media", IMedia.class, media);
        LuaBridge.registerLuaMethods(luaState, "Share", IShare.class, share);
        LuaBridge.registerLuaMethods(luaState, "Gravity", IGravity.class, gravity);
        LuaBridge.registerLuaMethods(luaState, "Cocos", ICocos.class, cocos);

        setGlobals(context, config);
    }

    private void setGlobals(Context context, BugoConfig config) {
        try {
            LuaUtils.setGlobalValue(luaState, "sdk_os", 1);
            LuaUtils.setGlobalValue(luaState, "app_package_name", context.getPackageName());
            LuaUtils.setGlobalValue(luaState, "sdk_version", BugoSDK.getInstance().nativeGetVersion());
            LuaUtils.setGlobalValue(luaState, "sdk_baseline", BugoSDK.getInstance().nativeGetBaselineCode());
            LuaUtils.setGlobalValue(luaState, "sdk_resource", BugoSDK.getInstance().nativeGetResourceVersion());
            LuaUtils.setGlobalValue(luaState, "app_id", config.getAppId());
            LuaUtils.setGlobalValue(luaState, "os_version", android.os.Build.VERSION.RELEASE);
            LuaUtils.setGlobalValue(luaState, "app_channel", BugoSDK.getInstance().getChannel());
            LuaUtils.setGlobalValue(luaState, "ad_version", BugoSDK.getInstance().isAdEnabled());
            LuaUtils.setGlobalValue(luaState, "app_show_launch_screen", config.isShowLaunchScreen());
            LuaUtils.setGlobalValue(luaState, "device_rom", ChannelUtils.getDeviceRom());
            LuaUtils.setGlobalValue(luaState, "app_version", AppInfoUtil.getAppVersionName(config.getContext()));
            LuaUtils.setGlobalValue(luaState, "app_version_code", AppInfoUtil.getAppVersionCode(config.getContext()));
            // When there is no extra channel, server_extra_info stays nil in Lua.
            if (BugoSDK.getInstance().getExtraChannel() != null) {
                LuaUtils.setGlobalValue(luaState, "server_extra_info", BugoSDK.getInstance().getExtraChannel());
            }
            LuaUtils.setGlobalValue(luaState, "point_version", PointSDK.getVersion(config.getContext()));
            LuaUtils.setGlobalValue(luaState, "cocos_version", Cocos.getVersion());

            Map<String,Object> map = new HashMap<>();
            map.put("model",unknownIfEmpty(Build.MODEL));
            try {
                // getSerial can throw SecurityException without the phone-state permission; any
                // exception falls back to Build.SERIAL.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    map.put("serial_id",unknownIfEmpty(Build.getSerial()));
                } else {
                    map.put("serial_id",unknownIfEmpty(Build.SERIAL));
                }
            } catch (Exception e) {
                map.put("serial_id",unknownIfEmpty(Build.SERIAL));
            }
            map.put("android_id",unknownIfEmpty(AppInfoUtil.getAndroidId(context)));
            map.put("manufacturer",unknownIfEmpty(Build.MANUFACTURER));
            map.put("board",unknownIfEmpty(Build.BOARD));
            map.put("hardware",unknownIfEmpty(Build.HARDWARE));
            // ram, screens, cpu_cores and cpu_max_freq are stored as returned, without the Unknown
            // fallback.
            map.put("ram",AppInfoUtil.getRam(config.getContext()));
            map.put("cpu",unknownIfEmpty(AppInfoUtil.getCpuName()));
            map.put("cpu_archer",unknownIfEmpty(Build.CPU_ABI));
            map.put("gpu",unknownIfEmpty(AppInfoUtil.gpuInfo));
            map.put("screens",AppInfoUtil.getScreens(config.getContext()));
            map.put("cpu_cores",AppInfoUtil.getCpuCores());
            map.put("cpu_max_freq",AppInfoUtil.getCpuMaxFreq());
            LuaObject luaObj = LuaUtils.pushMap(luaState,map);
            LuaUtils.setGlobalValue(luaState, "sdk_device_info", luaObj);
            LuaUtils.setGlobalValue(luaState, "point_sdk", pointInfo.getStatus());
            LuaUtils.setGlobalValue(luaState, "point_login_before_pay", pointInfo.isConnected());
        } catch (LuaException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private String unknownIfEmpty(String text) {
        // Both null and the empty string map to "Unknown".
        if (TextUtils.isEmpty(text)) {
            return "Unknown";
        }
        return text;
    }

    /**
     * 消息分发，调用Lua函数
     *
     * @param function 函数名
     * @param params   参数
     */
    public Object[] dispatch(String function, Object[] params) {
        // Before initialization, dispatch("sdk_login", x) ignores x and calls init_waiting with
        // appOrigin, and dispatch("init", ...) returns null without reaching Lua.
        if (initialized) {
            return callLua(function, params);
        } else if ("sdk_login".equals(function)) {
            loginPending = true;
            return callLua("init_waiting", new Object[]{appOrigin});
        } else if ("update_progress".equals(function)) {
            return callLua(function, params);
        }
        return null;
    }

    private Object[] callLua(final String function, final Object[] params) {
        // Called off the main thread, it re-posts itself and returns null at once; the later
        // call's result is discarded.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callLua(function, params);
                }
            });
            return null;
        }
        try {
            // Joins the function name with params through insertElements at index 0; null params
            // give an array holding only the name.
            Object[] input = params == null ? new Object[]{function} : CommonUtils.insertElements(0, params, new Object[]{function});
            // Global main is the compiled main chunk stored by runScript, so every dispatch runs
            // that chunk with the function name as its first argument.
            LuaObject main = (LuaObject) LuaUtils.getGlobalValue(luaState, "main");
            Log.e("lua","lua调用: " + function);
            return LuaUtils.callLuaFunction(main, input);
        } catch (Throwable e) {
            // Any Throwable, including a Lua error, is reported with code -5, and the caller gets
            // null.
            reportError(-5, e, null);
        }
        return null;
    }

    public void reportError(int code, Throwable e, Map<String,Object> extra) {
        // A DetailedException is sent as a script report carrying its detail. Anything else
        // becomes a text report: code -5 gives "code = -5", then the message, the stack trace and
        // any extra values as JSON indented by 2.
        if (e instanceof ExceptionUtils.DetailedException) {
            reportScriptError(((ExceptionUtils.DetailedException)e).getDetail(), null);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("code = ").append(code).append("\n");
            sb.append("msg = ").append(e.getMessage());
            sb.append("stack : \n");
            sb.append(ExceptionUtils.getStackTraceString(e));
            if (extra != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // putOpt skips entries whose value is null.
                    for (String key : extra.keySet()) {
                        jsonObject.putOpt(key, extra.get(key));
                    }
                    String extraJson = jsonObject.toString(2);
                    sb.append("extra :\n");
                    sb.append(extraJson);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            reportOtherError(sb.toString());
        }
    }

    public static void reportOtherError(String otherText) {
        Log.e("reportOtherError",otherText);
        MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
        MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());

        String dateString = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date(System.currentTimeMillis()));
        // The file name is the current time in yyyy-MM-dd-HH-mm-ss-SSS with ".other" appended;
        // identify carries the same moment in milliseconds.
        postEntity.setFile(otherText,  dateString + ".other", "text/plain");
        postEntity.setParam("identify",String.valueOf(System.currentTimeMillis()));

        networkUtils.postOtherError(postEntity);
    }

    public void reportScriptError(String scriptText, String otherText) {
        MyNetworkUtils networkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
        MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());

        String dateString = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date(System.currentTimeMillis()));
        postEntity.setParam("identify",String.valueOf(System.currentTimeMillis()));
        postEntity.setFile(scriptText,  dateString +  ".script","text/plain");
        // An .other attachment is added under the same timestamp name only when otherText is
        // neither null nor empty.
        if (!TextUtils.isEmpty(otherText)) {
            postEntity.setFile(otherText,  dateString + ".other","text/plain");
        }

        networkUtils.postScriptError(postEntity);
    }

    public String stashObject(Object object) {
        // Draws new UUIDs until one is unused, so an existing entry is never overwritten.
        String key = UUID.randomUUID().toString();
        while (pendingObjects.containsKey(key)) {
            key = UUID.randomUUID().toString();
        }
        pendingObjects.put(key, object);
        return key;
    }

    public Object popObject(String key) {
        // Returns null for a key that was never stashed or was already popped.
        return pendingObjects.remove(key);
    }

    /**
     * Pairs a Lua function with a value that is passed first in every call, ahead of the invoke
     * parameters; with a null function, invoke does nothing.
     */
    public static class LuaCallback {
        protected Object value;
        protected LuaObject function;

        public LuaCallback(Object value, LuaObject function) {
            this.value = value;
            this.function = function;
        }

        public void invoke(Object[] params) {
            if (function != null) {
                BugoManager.getInstance().callFunction(function, value, params);
            }
        }
    }

    public static class PrintFunction extends JavaFunction {

        public PrintFunction(LuaState L) {
            super(L);
        }

        @Override
        public int execute() throws LuaException {
            final StringBuilder sb = new StringBuilder();
            // Starts at stack index 2, so index 1 never appears in the output.
            for (int i = 2; i <= L.getTop(); i++) {

                // Userdata prints as its Java object's toString and booleans as true or false.
                // Other values use L.toString and fall back to the type name when that yields
                // null.
                int type = L.type(i);
                String typeName = L.typeName(type);
                String value = typeName;
                if (typeName.equals("userdata")) {
                    Object javaObject = L.toJavaObject(i);
                    if (javaObject != null) {
                        value = javaObject.toString();
                    }
                } else if (typeName.equals("boolean")) {
                    if (L.toBoolean(i)) {
                        value = "true";
                    } else {
                        value = "false";
                    }
                } else {
                    value = L.toString(i);
                }
                if (value == null) {
                    value = typeName;
                }

                // Every value is followed by the separator, so print("a", true) logs "a  ,  true
                // ,  ".
                sb.append(value).append("  ,  ");
            }
            Log.e("lua", sb.toString());
            // Returning 0 gives Lua no results.
            return 0;
        }
    }

    public static class DebugFunction extends JavaFunction {

        public DebugFunction(LuaState L) {
            super(L);
        }

        @Override
        public int execute() throws LuaException {
            final StringBuilder sb = new StringBuilder();
            for (int i = 2; i <= L.getTop(); i++) {

                int type = L.type(i);
                String typeName = L.typeName(type);
                String value = typeName;
                if (typeName.equals("userdata")) {
                    Object javaObject = L.toJavaObject(i);
                    if (javaObject != null) {
                        value = javaObject.toString();
                    }
                } else if (typeName.equals("boolean")) {
                    if (L.toBoolean(i)) {
                        value = "true";
                    } else {
                        value = "false";
                    }
                } else {
                    value = L.toString(i);
                }
                if (value == null) {
                    value = typeName;
                }

                sb.append(value).append("  ,  ");
            }

            // Formats its arguments the same way as PrintFunction but hands the text to the debug
            // callback instead of logcat; nothing happens when no callback is set.
            final BugoDebugCallback debugCallback = BugoManager.getInstance().getDebugCallback();
            if (debugCallback != null) {
                debugCallback.onDebug(sb.toString());
            }
            return 0;
        }
    }

    public void callFunction(@NonNull final LuaObject luaObject, @Nullable final Object value, @Nullable final Object[] params) {
        // Off the main thread it re-posts itself, so Lua always runs on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callFunction(luaObject, value, params);
                }
            });
        } else {
            // value is placed first in the arguments and params follow; with null params the
            // function receives only value.
            Object[] input = params == null ? new Object[]{value} : CommonUtils.insertElements(0, params, new Object[]{value});
            try {
                LuaUtils.callLuaFunction(luaObject, input);
            } catch (Throwable e) {
                e.printStackTrace();
                reportError(-5, e, null);
            }
        }
    }

    private byte[] loadScript(Context context, String scriptName) {
        // Dots become path separators, so the module ui.login becomes ui/login.
        String filename = scriptName.replaceAll("\\.", File.separator);
        byte[] byteArray = null;
        Log.v("lua", "搜索文件:" + filename);
        // Looks in the bundle cache first, then in the script path, then under lua/ in the assets.
        // With the name ui/login that is the cache entry ui/login, then the script path plus
        // /ui/login.lua, then lua/ui/login.lua.
        if (BundleCacheManager.getInstance().isFileExist(filename)) {
            byteArray = BundleCacheManager.getInstance().getFile(filename);
            if (byteArray != null) {
                return byteArray;
            }
        }
        String scriptFile = BundleManager.getInstance().getScriptPath() + File.separator + filename + ".lua";
        File script = new File(scriptFile);
        Log.v("lua", "搜索本地文件:" + scriptFile);
        try {
            InputStream in;
            // If the asset is missing, open throws; the exception is caught and null is returned.
            if (script.exists()) {
                in = new FileInputStream(script);
            } else {
                in = context.getAssets().open("lua/" + filename + ".lua");
            }
            if (in != null) {
                byteArray = CommonUtils.readAllBytes(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    private void runScript(Context context, String name) {
        byte[] byteArray = loadScript(context, name);
        if (byteArray != null) {
            // A load failure throws RuntimeException with the script name, the Lua return code and
            // the error message; a script that is not found is skipped silently.
            int ret = luaState.LloadBuffer(byteArray, name);
            if (ret != 0) {
                String string = luaState.toString(-1);
                String format = String.format("脚本%s载入出错[%d] : %s", name, ret, string);
                throw new RuntimeException(format);
            }
            // Pops the compiled chunk into a global named after the script, so "main" becomes the
            // function callLua invokes.
            luaState.setGlobal(name);
        }
    }

}
