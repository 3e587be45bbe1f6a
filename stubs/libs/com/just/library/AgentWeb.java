/*
 * Stand-in for the AgentWeb library (com.just.library.AgentWeb), which no registry serves.
 * Written from the one caller, BannerActivity:
 *   AgentWeb.with(activity).setAgentWebParent(parent, layoutParams).useDefaultIndicator()
 *       .defaultProgressBarColor().createAgentWeb().ready().go(url)
 * What it does: puts an android.webkit.WebView (JavaScript and DOM storage on, links opened inside
 * it) into the given parent with the given LayoutParams and loads the URL.
 * Left out: everything else of the library (progress indicators and their colours, JS bridges,
 * download handling, file choosers, custom error pages, back-key handling).
 */
package com.just.library;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AgentWeb {

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    /** Collects the settings; setAgentWebParent must come before createAgentWeb. */
    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The container the web view is added to (as its last child) with these LayoutParams. */
        public AgentBuilder setAgentWebParent(ViewGroup viewGroup, ViewGroup.LayoutParams lp) {
            parent = viewGroup;
            layoutParams = lp;
            return this;
        }

        /** The library's loading indicator; this stand-in draws none. */
        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        /** The indicator's colour; this stand-in draws none. */
        public AgentBuilder defaultProgressBarColor() {
            return this;
        }

        /** Builds the web view and adds it to the parent. */
        public PreAgentWeb createAgentWeb() {
            WebView webView = new WebView(activity);
            // Links and redirects stay in this web view instead of opening a browser.
            webView.setWebViewClient(new WebViewClient());
            parent.addView(webView, layoutParams);
            return new PreAgentWeb(new AgentWeb(webView));
        }
    }

    /** The built AgentWeb before a URL is loaded. */
    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Prepares the web view's settings for loading: JavaScript and DOM storage. */
        public PreAgentWeb ready() {
            WebSettings settings = agentWeb.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            return this;
        }

        /** Loads the URL in the web view. */
        public AgentWeb go(String url) {
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
