package com.velsavex.community.bean;

/**
 * Login request body, sent as JSON: {"name": "...", "password": "..."}.
 */
public class LoginBean {
  private String name;
  private String password;

  public void setName(String name) {
    this.name = name;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
