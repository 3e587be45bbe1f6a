/*
 * Stand-in for the AgentWeb library (com.just.library.AgentWeb), which no registry serves.
 * Written from the one caller, BannerActivity:
 *   AgentWeb.with(activity).setAgentWebParent(parent, layoutParams).useDefaultIndicator()
 *       .defaultProgressBarColor().createAgentWeb().ready().go(url)
 * What it does: puts an android.webkit.WebView (JavaScript and DOM storage on, links opened inside
 * it) into the given parent with the given LayoutParams and loads the URL. With the default
 * indicator a thin horizontal ProgressBar over the top edge follows the page's load progress and
 * hides at 100 %. The WebView is destroyed with the activity (AndroidX lifecycle).
 * Left out: everything else of the library (JS bridges, download handling, file choosers, custom
 * error pages, security checks, back-key handling, custom indicators and colours).
 */
package com.just.library;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class AgentWeb {

    /** Colour of the default progress indicator. */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF1AAD19;
    /** Height of the default progress indicator, in dp. */
    private static final int DEFAULT_INDICATOR_HEIGHT_DP = 3;

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity == null");
        }
        return new AgentBuilder(activity);
    }

    /** Loads {@code url} in the web view and returns this AgentWeb. */
    private AgentWeb load(String url) {
        webView.loadUrl(url);
        return this;
    }

    /** Collects the settings; setAgentWebParent must come before createAgentWeb. */
    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private int indicatorColor = DEFAULT_INDICATOR_COLOR;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The container the web view is added to (as its last child) with these LayoutParams. */
        public AgentBuilder setAgentWebParent(ViewGroup viewGroup, ViewGroup.LayoutParams lp) {
            parent = viewGroup;
            layoutParams = lp;
            return this;
        }

        /** Shows a thin progress bar across the top of the web view while a page loads. */
        public AgentBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        /** Gives the indicator its default colour. */
        public AgentBuilder defaultProgressBarColor() {
            indicatorColor = DEFAULT_INDICATOR_COLOR;
            return this;
        }

        /** Builds the web view and adds it to the parent. */
        public PreAgentWeb createAgentWeb() {
            if (parent == null) {
                throw new IllegalStateException("setAgentWebParent() was not called");
            }
            WebView webView = new WebView(activity);
            // Links and redirects stay in this web view instead of opening a browser.
            webView.setWebViewClient(new WebViewClient());

            ViewGroup.LayoutParams lp = layoutParams != null ? layoutParams
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (indicator) {
                FrameLayout frame = new FrameLayout(activity);
                frame.addView(webView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                final ProgressBar bar = new ProgressBar(activity, null,
                        android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.setProgressTintList(ColorStateList.valueOf(indicatorColor));
                bar.setVisibility(View.GONE);
                int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        DEFAULT_INDICATOR_HEIGHT_DP, activity.getResources().getDisplayMetrics()));
                frame.addView(bar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        bar.setProgress(newProgress);
                        bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                    }
                });
                parent.addView(frame, lp);
            } else {
                webView.setWebChromeClient(new WebChromeClient());
                parent.addView(webView, lp);
            }
            destroyWithActivity(activity, webView);
            return new PreAgentWeb(new AgentWeb(webView));
        }
    }

    /** The built AgentWeb before a URL is loaded. */
    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;
        private boolean ready;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Prepares the web view's settings for loading: JavaScript, DOM storage, page fitted to width. */
        public PreAgentWeb ready() {
            WebSettings settings = agentWeb.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            ready = true;
            return this;
        }

        /** Loads the URL; ready() is implied when it was not called. */
        public AgentWeb go(String url) {
            if (!ready) {
                ready();
            }
            return agentWeb.load(url);
        }
    }

    /** Destroys the web view with its activity (when the activity has an AndroidX lifecycle). */
    private static void destroyWithActivity(Activity activity, final WebView webView) {
        if (!(activity instanceof LifecycleOwner)) {
            return;
        }
        final Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event != Lifecycle.Event.ON_DESTROY) {
                    return;
                }
                lifecycle.removeObserver(this);
                ViewGroup holder = (ViewGroup) webView.getParent();
                if (holder != null) {
                    holder.removeView(webView);
                }
                webView.stopLoading();
                webView.destroy();
            }
        });
    }
}
