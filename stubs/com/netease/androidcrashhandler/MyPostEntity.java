// Stand-in for the NetEase crash reporter: one report's parameters and attached text files.
package com.netease.androidcrashhandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyPostEntity {
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Each file as {text, name, mime type}. */
    public final List<String[]> files = new ArrayList<>();

    public MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity base) {
        params.putAll(base.params);
        files.addAll(base.files);
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setFile(String text, String name, String mimeType) {
        files.add(new String[] {text, name, mimeType});
    }
}
