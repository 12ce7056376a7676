// Stand-in for the Hyphenate chat SDK (com.hyphenate), not served here: only the members this app calls.
package com.hyphenate.chat;

public class EMMessage {
    public enum Type { CMD }

    private String to;
    private EMCmdMessageBody body;

    private EMMessage() {
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage();
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public void addBody(EMCmdMessageBody body) {
        this.body = body;
    }

    public EMCmdMessageBody getBody() {
        return body;
    }
}
