/*
 * Immutable event carrying one message string. getInstance is the only way to create one, and each
 * call returns a new object.
 */
package com.velsavex.community.event;

/**
 * EventBus message: "login" or "logout".
 */
public class MessageWrap {

    public final String message;

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }

    private MessageWrap(String message) {
        this.message = message;
    }
}
