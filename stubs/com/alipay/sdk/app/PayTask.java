/*
 * Billing stand-in for the Alipay SDK's PayTask: Alipay can't be had here, so every payment
 * answers unpaid (resultStatus 6001, not 9000).
 * For tests only: answerNext(status) makes the next payV2 answer that resultStatus once, after
 * which answers are unpaid again. No app code calls it; only a test's own call sets a paid answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next answer (e.g. "9000", paid). */
    public static void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = nextStatus == null ? "6001" : nextStatus;
        nextStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", status.equals("6001") ? "支付宝在此不可用，未支付" : "测试设定的结果");
        return result;
    }
}
