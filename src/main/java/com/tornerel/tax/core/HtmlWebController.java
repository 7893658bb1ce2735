package com.tornerel.tax.core;

import android.content.Context;

/**
 * A plain html or link ad page.
 */
public class HtmlWebController extends BaseWebView {

    public HtmlWebController(Context context, boolean webStart, AdEventContext eventContext) {
        super(context, webStart);
    }
}
