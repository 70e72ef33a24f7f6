// Stand-in for the URS SDK's native library ursandroidcore (the maker's, not here). It holds hidden
// constants; this stand-in gives none of them, so what needs them stops there.
package com.netease.loginapi.util;

public class NELoginJni {
    public static String getConsts(int which) {
        return null;
    }
}
