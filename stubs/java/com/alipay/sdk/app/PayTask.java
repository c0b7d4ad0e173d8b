// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask), a billing service: a real
// payment needs Alipay's servers or its wallet app, and takes money. This stand-in takes none and
// always answers unpaid, resultStatus 6001 (用户取消), never 9000. Only the members the app calls.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The v1 result string the SDK gives when the user leaves the cashier without paying. */
    static final String RESULT_CANCELED = "resultStatus={6001};memo={用户取消};result={}";

    /**
     * Test hook, for tests only: a test's own call may set the raw result string that the next
     * pay call returns, e.g. a paid "resultStatus={9000};memo={};result={...}". It is used once and
     * cleared. Nothing in the app sets it, so outside a test every payment answers unpaid.
     */
    public static volatile String sNextResult;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Would show Alipay's cashier and block until the payment flow ends. There is no cashier here,
     * so it returns at once: the test hook's result if a test set one, else user cancelled (6001).
     * showLoading would show the SDK's loading UI; nothing is shown.
     */
    public synchronized String pay(String orderInfo, boolean showLoading) {
        String next;
        synchronized (PayTask.class) {
            next = sNextResult;
            sNextResult = null;
        }
        if (next != null) {
            return next;
        }
        return RESULT_CANCELED;
    }
}
