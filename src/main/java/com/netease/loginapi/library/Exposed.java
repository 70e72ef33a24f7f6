/*
 * Lets a result choose what status reporting and callbacks each receive.
 */
package com.netease.loginapi.library;

/**
 * 可以交给调用者的结果：forStatus 为 true 时给状态上报，否则给回调
 */
public interface Exposed {
    Object getExposedData(boolean forStatus);
}
