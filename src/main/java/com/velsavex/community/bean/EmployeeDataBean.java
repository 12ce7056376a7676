/*
 * Serializable holder for one person record, with plain accessors and no logic.
 * EmployeeDataBeanListDeserializer fills one instance per element by passing each JSON object in a
 * response's data array to the Gson context. toString prints most fields, including the permission
 * map.
 */
package com.velsavex.community.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * With no serialVersionUID declared, the runtime derives one from the class shape, so adding or
 * removing fields stops copies serialized earlier from loading.
 */
public class EmployeeDataBean implements Serializable {
  /**
   * Every scalar field is a String, including the time-like and status-like ones, so the bean
   * neither parses nor checks values; any conversion or comparison is up to callers.
   */
  private String personid;
  private String openid;
  private String cardid;
  private String gender;
  private String name;
  private String phoneNum;
  private String imgurl;
  private String imgtimestamp;
  private String serialnum;
  private String timestamp;
  private String  usertype;
  private String  starttime;
  private String  endtime;
  private String  groupid;
  private String  department;
  private String  title;
  private String  submittime;
  private String  auditstatus;
  private String  smson;
  private String  auditortype;

  /**
   * baseurl, camurl, serialnum, timestamp and intervieweename are left out of toString, so logged
   * output does not show them.
   */
  private String baseurl;

  private String camurl;

  public String getCamurl() {
    return camurl;
  }

  public void setCamurl(String camurl) {
    this.camurl = camurl;
  }

  public String getBaseurl() {
    return baseurl;
  }

  public void setBaseurl(String baseurl) {
    this.baseurl = baseurl;
  }

  public String getSerialnum() {
    return serialnum;
  }

  public void setSerialnum(String serialnum) {
    this.serialnum = serialnum;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Java serialization of the bean succeeds only if the Map implementation stored here is itself
   * serializable, which the Map type does not require.
   */
  private Map<String,String>  permission;

  public String getIntervieweename() {
    return intervieweename;
  }

  public void setIntervieweename(String intervieweename) {
    this.intervieweename = intervieweename;
  }

  private String intervieweename;

  public void setPersonid(String personid) { this.personid = personid; }
  public String getPersonid() { return personid; }

  public void setCardid(String cardid) { this.cardid = cardid; }
  public String getCardid() { return cardid; }

  public void setGender(String gender) { this.gender = gender; }
  public String getGender() { return gender; }

  public void setName(String name) { this.name = name; }
  public String getName() { return name; }

  /**
   * These two accessors use a lower-case p, unlike the others, so callers must write getphoneNum
   * and setphoneNum. Field-based reflection still binds through the phoneNum field itself.
   */
  public void setphoneNum(String phoneNum) { this.phoneNum = phoneNum; }
  public String getphoneNum() { return phoneNum; }

  public void setImgurl(String imgurl) { this.imgurl = imgurl; }
  public String getImgurl() { return imgurl; }

  public void setImgtimestamp(String imgtimestamp) { this.imgtimestamp = imgtimestamp; }
  public String getImgtimestamp() { return imgtimestamp; }

  public void setUsertype(String usertype) { this.usertype = usertype; }
  public String getUsertype() { return usertype; }

  public void setStarttime(String starttime) { this.starttime = starttime; }
  public String getStarttime() { return starttime; }

  public void setEndtime(String endtime) { this.endtime = endtime; }
  public String getEndtime() { return endtime; }

  public void setOpenid(String openid) { this.openid = openid; }
  public String getOpenid() { return openid; }

  public void setGroupid(String groupid) { this.groupid = groupid; }
  public String getGroupid() { return groupid; }

  public void setDepartment(String department) { this.department = department; }
  public String getDepartment() { return department; }

  public void setTitle(String title) { this.title = title; }
  public String getTitle() { return title; }

  public void setSubmittime(String submittime) { this.submittime = submittime; }
  public String getSubmittime() { return submittime; }

  public void setAuditstatus(String auditstatus) { this.auditstatus = auditstatus; }
  public String getAuditstatus() { return auditstatus; }

  public void setSmson(String smson) { this.smson = smson; }
  public String getSmson() { return smson; }

  public void setAuditortype(String auditortype) { this.auditortype = auditortype; }
  public String getAuditortype() { return auditortype; }

  public void setPermission(Map<String,String> permission) { this.permission = permission; }
  public Map<String,String> getPermission() { return permission; }

  /**
   * Built by plain concatenation, so null fields print as null, and the permission map appears
   * through its own toString.
   */
  @Override public String toString() {
    return "EmployeeDataBean{" +
        "personid='" + personid + '\'' +
        ", cardid='" + cardid + '\'' +
        ", gender='" + gender + '\'' +
        ", name='" + name + '\'' +
        ", phoneNum='" + phoneNum + '\'' +
        ", imgurl='" + imgurl + '\'' +
        ", imgtimestamp='" + imgtimestamp + '\'' +
        ", usertype='" + usertype + '\'' +
        ", starttime='" + starttime + '\'' +
        ", endtime='" + endtime + '\'' +
        ", openid='" + openid + '\'' +
        ", groupid='" + groupid + '\'' +
        ", department='" + department + '\'' +
        ", title='" + title + '\'' +
        ", submittime='" + submittime + '\'' +
        ", auditstatus='" + auditstatus + '\'' +
        ", smson='" + smson + '\'' +
        ", auditortype='" + auditortype + '\'' +
        ", permission=" + permission +
        '}';
  }
}
