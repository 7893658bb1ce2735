package com.tornerel.tax.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for ad pages with JavaScript on. Page loads, load errors and the links the user opens
 * go to the WebViewEventListener.
 */
public class BaseWebView extends WebView {
    protected WebViewEventListener listener;

    /** webStart counts the page as loaded when it starts, not when it finishes. */
    public BaseWebView(Context context, final boolean webStart) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (webStart) {
                    pageLoaded();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!webStart) {
                    pageLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && listener != null) {
                    listener.onLoadError(String.valueOf(error.getDescription()));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return request.hasGesture() && listener != null && listener.onLinkOpened(request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return interceptRequest(request.getUrl().toString());
            }
        });
    }

    protected void pageLoaded() {
        if (listener != null) {
            listener.onPageLoaded();
        }
    }

    /** A response the page gets instead of loading url; null loads it. */
    protected WebResourceResponse interceptRequest(String url) {
        return null;
    }

    public void loadHtmlResponse(String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void loadHttpUrl(String url) {
        loadUrl(url);
    }

    public void setWebViewListener(WebViewEventListener listener) {
        this.listener = listener;
    }
}
