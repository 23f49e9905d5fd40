/*
 * Copies the resultStatus, memo and result entries of an Alipay result map into read-only fields;
 * a null map leaves all three null.
 */
package com.pay.inshot.inshotpay;

import java.util.Map;

public class AliPayResult {
    private String mResultStatus;
    private String mDescription;
    private String mResult;

    AliPayResult(Map<String, String> alipayResult) {
        if (alipayResult == null) {
            return;
        }
        mResult = alipayResult.get("result");
        mResultStatus = alipayResult.get("resultStatus");
        mDescription = alipayResult.get("memo");
    }

    public String getDescription() {
        return mDescription;
    }

    public String getResult() {
        return mResult;
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    @Override
    public String toString() {

        // Null fields print as the text null inside their braces.
        return "mResultStatus={" + mResultStatus + "};mDescription={" + mDescription + "};mResult={" + mResult + "}";
    }
}
