// Stand-in for the Hyphenate chat SDK (com.hyphenate), not served here: only the members this app calls.
package com.hyphenate;

/** Result of a chat client operation. */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
