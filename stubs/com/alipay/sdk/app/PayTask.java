/*
 * Billing stand-in for the Alipay SDK's PayTask: Alipay can't be had here, so every payment
 * answers unpaid (resultStatus 6001, not 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付宝在此不可用，未支付");
        return result;
    }
}
