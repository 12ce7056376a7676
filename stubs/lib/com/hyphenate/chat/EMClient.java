// Stand-in for the Hyphenate chat SDK (com.hyphenate), not served here: only the members this app calls.
// The chat server is a sign-in service that can't be had: accounts live in memory, passwords are not checked.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final Set<String> accounts = ConcurrentHashMap.newKeySet();
    private final EMCallManager callManager = new EMCallManager();
    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context) {
        callManager.init(context.getApplicationContext());
    }

    /** Fails with 204 for an account that does not exist. */
    public void login(String username, String password, EMCallBack callback) {
        if (!accounts.contains(username)) {
            callback.onError(204, "no such account");
            return;
        }
        currentUser = username;
        callback.onSuccess();
    }

    /** Throws 203 for an account that exists already. */
    public void createAccount(String username, String password) throws HyphenateException {
        if (!accounts.add(username)) {
            throw new HyphenateException(203, "account exists");
        }
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        callback.onSuccess();
    }

    /** The device's HMS push token, for the chat server's offline pushes; no server here. */
    public void sendHMSPushTokenToServer(String token) {
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
