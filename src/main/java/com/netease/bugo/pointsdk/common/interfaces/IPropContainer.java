/*
 * Named property storage, with untyped access plus typed access for strings and ints.
 */
package com.netease.bugo.pointsdk.common.interfaces;

/**
 * 按名字存取的配置项；没有的名字得到 null 或 0
 */
public interface IPropContainer {
    Object getProp(String name);

    void setProp(String name, Object value);

    String getPropString(String name);

    void setPropString(String name, String value);

    int getPropInt(String name);

    void setPropInt(String name, int value);
}
