package com.velsavex.community.bean;

/**
 * Error body of a server answer: {"status": "...", "message": "..."}.
 */
public class ErrorBean {
  private String status;
  private String message;

  public String getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }
}
