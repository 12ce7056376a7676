// Stand-in for AgentWeb (com.just.agentweb), not served here: only the members this app calls.
package com.just.agentweb;

/** The page client given to AgentWeb; android.webkit's does the work. */
public class WebViewClient extends android.webkit.WebViewClient {
}
