package com.velsavex.community.bean;

/**
 * One bill record. Gson matches JSON keys to these field names.
 */
public class AppRecordsBean {
  private String payment_type;
  private String created_at;
  private String amount;
  private String order_no;

  public String getPayment_type() {
    return payment_type;
  }

  public String getCreated_at() {
    return created_at;
  }

  public String getAmount() {
    return amount;
  }

  public String getOrder_no() {
    return order_no;
  }
}
