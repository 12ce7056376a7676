// Stand-in for the Hyphenate chat SDK (com.hyphenate), not served here: only the members this app calls.
package com.hyphenate.chat;

/** A command carried by a message: the action the receiving side performs. */
public class EMCmdMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
