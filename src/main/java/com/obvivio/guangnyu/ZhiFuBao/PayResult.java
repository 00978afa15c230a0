package com.obvivio.guangnyu.ZhiFuBao;

import java.util.Map;

/**
 * The result map of PayTask.payV2. A resultStatus of "9000" means paid; result is the text the
 * server may verify.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
