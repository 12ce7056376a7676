/*
 * Plain holder for a login response's fields, with one getter and one setter per field and no
 * logic.
 */
package com.velsavex.community.bean;

public class LoginResultDataBean {
  private String expire;
  private String groupid;
  private String message;
  private String pagetype;
  private String status;
  /**
   * subid is the only int field, so an unset value reads as 0 rather than null, unlike the String
   * fields.
   */
  private int subid;
  private String token;

  public void setExpire(String expire) {
    this.expire = expire;
  }

  public String getExpire() {
    return expire;
  }

  public void setGroupid(String groupid) {
    this.groupid = groupid;
  }

  public String getGroupid() {
    return groupid;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public void setPagetype(String pagetype) {
    this.pagetype = pagetype;
  }

  public String getPagetype() {
    return pagetype;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getStatus() {
    return status;
  }

  public void setSubid(int subid) {
    this.subid = subid;
  }

  public int getSubid() {
    return subid;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }

}
