/*
 * Keeps properties by name in one HashMap shared by every setter, so a name holds a single value
 * whatever type set it. The typed getters fall back when the stored type differs.
 */
package com.netease.bugo.pointsdk.common.data;

import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

import java.util.HashMap;
import java.util.Map;

public class PropContainer implements IPropContainer {
    private final Map<String, Object> props = new HashMap<>();

    @Override
    public Object getProp(String name) {
        return props.get(name);
    }

    @Override
    public void setProp(String name, Object value) {
        props.put(name, value);
    }

    @Override
    public String getPropString(String name) {
        Object value = props.get(name);
        // Returns null both for a missing name and for a value that is not a String.
        return value instanceof String ? (String) value : null;
    }

    @Override
    public void setPropString(String name, String value) {
        props.put(name, value);
    }

    @Override
    public int getPropInt(String name) {
        Object value = props.get(name);
        // Returns 0 when the name is missing or the value is not an Integer; a Long stored through
        // setProp also reads as 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Override
    public void setPropInt(String name, int value) {
        props.put(name, value);
    }
}
