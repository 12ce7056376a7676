package com.velsavex.community.bean;

import java.util.List;

/**
 * One month of bills. Gson matches JSON keys to these field names; query_month is "yyyy-MM".
 */
public class BillBean {
  private String query_month;
  private String income;
  private String payout;
  private List<AppRecordsBean> records;

  public String getQuery_month() {
    return query_month;
  }

  public String getIncome() {
    return income;
  }

  public String getPayout() {
    return payout;
  }

  public List<AppRecordsBean> getRecords() {
    return records;
  }
}
