// Stand-in for the Alipay SDK (served only as an AAR): payV2 hands the order to the Alipay app
// (com.eg.android.AlipayGphone) and waits for its answer. There is no Alipay app here to pay, so
// the order is never paid on its own: without the app the answer is 6001 (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers 6001 even when the app is installed, where only memo differs. orderInfo and
     * showLoading are ignored.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean installed;
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        result.put("resultStatus", "6001");
        result.put("memo", installed ? "支付未完成" : "未安装支付宝");
        result.put("result", "");
        return result;
    }
}
