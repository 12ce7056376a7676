package com.velsavex.community.bean;

/**
 * EventBus event; the message "logout" closes the screens that listen.
 */
public class LogoutEvent {
  private String message;

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
