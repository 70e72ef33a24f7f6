/*
 * One product's SDK settings: the product name and two keys fixed at build time, plus the id and
 * key handed out at SDK init. The id and key live in memory and are mirrored, with the last
 * username, in a private SharedPreferences file. setIdAndKey saves them, loadOld reads them back
 * and removeOld drops them. checkIfInit judges only the in-memory values.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个产品的 SDK 配置：产品名和两把 RSA 密钥，以及 SDK 初始化时服务器发给它的 id 和 key
 */
public class NEConfig {
    /**
     * Read by NELog.d; debug lines are written only while this is true.
     */
    public static boolean SDK_DEBUG = false;

    private static final String PREFERENCES = "urs_sdk";

    private final String product;
    private final String ursServerPublicKey;
    private final String ursClientPrivateKey;
    private String id;
    private String key;

    private NEConfig(NEConfigBuilder builder) {
        product = builder.product;
        ursServerPublicKey = builder.ursServerPublicKey;
        ursClientPrivateKey = builder.ursClientPrivateKey;
    }

    public static SharedPreferences getPreferences() {
        return SdkInstance.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getProduct() {
        return product;
    }

    public String getURSServerPublicKey() {
        return ursServerPublicKey;
    }

    public String getURSClientPrivateKey() {
        return ursClientPrivateKey;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /** 保存服务器在 SDK 初始化时发来的 id 和 key */
    public void setIdAndKey(String id, String key) {
        this.id = id;
        this.key = key;
        // Names are prefixed with the product, so product "demo" uses demo_id and demo_key, and
        // several products share one file. apply writes in the background.
        getPreferences().edit().putString(product + "_id", id).putString(product + "_key", key).apply();
    }

    /** 最近登录的帐号名 */
    public String getUsername() {
        return getPreferences().getString(product + "_username", "");
    }

    public void setUsername(String username) {
        getPreferences().edit().putString(product + "_username", username).apply();
    }

    /** 使用上次 SDK 初始化保存的 id 和 key */
    public void loadOld() {
        id = getPreferences().getString(product + "_id", null);
        // A value that was never saved comes back as null, so checkIfInit stays false until init
        // runs again.
        key = getPreferences().getString(product + "_key", null);
    }

    /** 丢弃上次保存的 id 和 key，下次请求前重新初始化 */
    public void removeOld() {
        id = null;
        key = null;
        getPreferences().edit().remove(product + "_id").remove(product + "_key").apply();
    }

    /**
     * Whether the SDK init has been done: level 1 asks for the id, level 2 for the id and the key.
     */
    public boolean checkIfInit(int level) {
        // Levels 0 and 1 need only the id; level 2 and above need the key as well.
        return id != null && (level < 2 || key != null);
    }

    public static class NEConfigBuilder {
        private String product;
        private String ursServerPublicKey;
        private String ursClientPrivateKey;

        public NEConfigBuilder product(String product) {
            this.product = product;
            return this;
        }

        public NEConfigBuilder ursServerPublicKey(String key) {
            this.ursServerPublicKey = key;
            return this;
        }

        public NEConfigBuilder ursClientPrivateKey(String key) {
            this.ursClientPrivateKey = key;
            return this;
        }

        /**
         * The builder passes its fields on unchecked. It is the only way to create an instance,
         * because the constructor is private.
         */
        public NEConfig build() {
            return new NEConfig(this);
        }
    }
}
