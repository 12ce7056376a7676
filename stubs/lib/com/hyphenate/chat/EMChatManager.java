// Stand-in for the Hyphenate chat SDK (com.hyphenate), not served here: only the members this app calls.
package com.hyphenate.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sends messages over the chat connection; here they are kept in memory, where the far side reads them. */
public class EMChatManager {
    private final List<EMMessage> sent = new CopyOnWriteArrayList<>();

    public void sendMessage(EMMessage message) {
        sent.add(message);
    }

    /** Stand-in only: the messages sent so far, oldest first. */
    public List<EMMessage> getSentMessages() {
        return sent;
    }
}
