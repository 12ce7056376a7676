/*
 * Holds one page of employees, its paging fields and the server's status and message. It has only
 * plain getters and setters, so whoever builds it decides every value. pageno is an int, while
 * pagesize and total are kept as strings.
 */
package com.velsavex.community.bean;

import java.util.List;

/**
 * A paged response of employees, built by EmployeeDataBeanListDeserializer.
 */
public class EmployeeBean {
  private String message;
  private int pageno;
  private String pagesize;
  private String status;
  private String total;
  /**
   * Null until setData is called; getData returns the very list that was stored.
   */
  private List<EmployeeDataBean> data;

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public void setPageno(int pageno) {
    this.pageno = pageno;
  }

  public int getPageno() {
    return pageno;
  }

  public void setPagesize(String pagesize) {
    this.pagesize = pagesize;
  }

  public String getPagesize() {
    return pagesize;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getStatus() {
    return status;
  }

  public void setTotal(String total) {
    this.total = total;
  }

  public String getTotal() {
    return total;
  }

  public void setData(List<EmployeeDataBean> data) {
    this.data = data;
  }

  public List<EmployeeDataBean> getData() {
    return data;
  }
}
