package io.almezo.qmmarketandroid.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果
 *
 * Parses the raw string that PayTask.pay returns, in the form
 * resultStatus={9000};memo={...};result={...}. A field that is missing stays null, so a null or
 * unreadable string gives a null resultStatus, which OrderDelegate treats as a failed payment.
 */
public class PayResult {

    private static final String KEY_RESULT_STATUS = "resultStatus";
    private static final String KEY_MEMO = "memo";
    private static final String KEY_RESULT = "result";
    private static final String[] KEYS = {KEY_RESULT_STATUS, KEY_MEMO, KEY_RESULT};

    private String mResultStatus;//结果状态码，9000 为支付成功
    private String mMemo;//结果描述
    private String mResult;//支付宝返回的订单信息

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        mResultStatus = getValue(rawResult, KEY_RESULT_STATUS);
        mMemo = getValue(rawResult, KEY_MEMO);
        mResult = getValue(rawResult, KEY_RESULT);
    }

    /**
     * Returns the text between "key={" and the closing brace of that field. The field must start
     * the string or follow a ';'. It ends where the next known field starts ("};key={"), or at the
     * last '}' of the string, so braces and ';' inside a value are kept.
     */
    private static String getValue(String content, String key) {
        int start = findField(content, key, 0);
        if (start < 0) {
            return null;
        }
        int valueStart = start + key.length() + 2;
        int end = -1;
        for (String other : KEYS) {
            int next = findField(content, other, valueStart);
            if (next >= 0 && (end < 0 || next < end)) {
                end = next;
            }
        }
        if (end < 0) {
            end = content.length();
        } else {
            // Drop the ';' that separates this field from the next one.
            end = end - 1;
        }
        int close = content.lastIndexOf('}', end - 1);
        if (close < valueStart) {
            // No closing brace: take the rest of the field as it is.
            return content.substring(valueStart, end);
        }
        return content.substring(valueStart, close);
    }

    /** Index of "key={" at or after from, where it starts the string or follows a ';'; -1 if none. */
    private static int findField(String content, String key, int from) {
        String prefix = key + "={";
        int index = content.indexOf(prefix, from);
        while (index >= 0) {
            if (index == 0 || content.charAt(index - 1) == ';') {
                return index;
            }
            index = content.indexOf(prefix, index + 1);
        }
        return -1;
    }

    @Override
    public String toString() {
        return KEY_RESULT_STATUS + "={" + mResultStatus + "};" + KEY_MEMO + "={" + mMemo + "};"
                + KEY_RESULT + "={" + mResult + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return mResultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return mMemo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return mResult;
    }
}
