package com.velsavex.community.bean;

import java.util.Map;

/**
 * Alipay's pay result map. resultStatus "9000" is a paid order.
 */
public class PayResult {
  private String resultStatus;
  private String result;

  public PayResult(Map<String, String> rawResult) {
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
