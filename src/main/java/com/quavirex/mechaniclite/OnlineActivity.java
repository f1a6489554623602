/*
 * Fills the screen with a web view that loads the site page named by the intent's page extra. A
 * language extra, when given, becomes a path segment in front of it, so page "help" with no
 * language loads the path /help/.
 */
package com.quavirex.mechaniclite;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of the app's site named by the extra "WebsitePage" ("help", "privacy"), in the
 * language of the extra "LocalLanguage" when given.
 */
public class OnlineActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String language = getIntent().getStringExtra("LocalLanguage");
        webView.loadUrl("https://watchfaces.example/" + (language != null ? language + "/" : "")
                + getIntent().getStringExtra("WebsitePage") + "/");
    }
}
