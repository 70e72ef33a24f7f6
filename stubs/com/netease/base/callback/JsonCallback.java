// Stand-in for the NetEase base library (not here): a JSON progress and result callback.
package com.netease.base.callback;

import org.json.JSONObject;

public interface JsonCallback {
    void onUpdate(JSONObject data);

    void onFinish(JSONObject data);
}
