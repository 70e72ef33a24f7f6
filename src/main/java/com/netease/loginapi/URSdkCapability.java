/*
 * A pluggable module: it names itself and its minimum SDK version, is set up with the SDK
 * environment, and may fail release with a URSCapabilityException.
 */
package com.netease.loginapi;

/**
 * 可以注册到 SDK 实例的能力模块
 */
public interface URSdkCapability {
    String getName();

    /** 需要的最低 SDK 版本，如 "2.4.0" */
    String requiredMinSdkVersion();

    void setup(URSdkEnv env);

    void release() throws URSCapabilityException;

    class URSCapabilityException extends Exception {
        public URSCapabilityException(String message) {
            super(message);
        }
    }
}
