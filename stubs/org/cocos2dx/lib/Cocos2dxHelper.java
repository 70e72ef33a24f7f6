// Stand-in for Cocos2d-x's helper (the engine is not rebuilt): keeps the search paths it is given.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxHelper {
    public static final List<String> searchPaths = new ArrayList<>();

    public static void addSearchPath(String path) {
        searchPaths.add(path);
    }
}
