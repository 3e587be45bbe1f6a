/*
 * Billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), which no registry
 * serves and which would hand the order over to the Alipay app.
 * Written from the one caller, VipActivity: PayTask(activity).payV2(orderInfo, showLoading) on a
 * worker thread, whose result map goes through PayResult and is matched on resultStatus.
 * What it does: never pays and makes no network call. Every order comes back as not completed:
 * resultStatus "6001" (the user left the payment), memo "支付未完成", result "" -- VipActivity maps
 * 6001 to its PAY_FAIL screen.
 * Left out: the real hand-over to Alipay, order-string checks, loading dialogs, auth and H5 payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Status code: the payment was not completed because the user left it. */
    public static final String STATUS_NOT_COMPLETED = "6001";
    /** Message accompanying STATUS_NOT_COMPLETED. */
    public static final String MEMO_NOT_COMPLETED = "支付未完成";

    /** The activity the Alipay hand-over would be shown over; nothing is shown by this stand-in. */
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stands in for handing {@code orderInfo} to Alipay; answers at once with "not completed".
     *
     * @param orderInfo   the signed order string from the backend
     * @param showLoading whether a loading dialog would be shown over the activity (none is here)
     * @return keys resultStatus, memo and result
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_NOT_COMPLETED);
        result.put("memo", MEMO_NOT_COMPLETED);
        result.put("result", "");
        return result;
    }
}
