package com.tordero.iasprep.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import org.sufficientlysecure.htmltextview.ClickableTableSpan;

/**
 * Opens the HTML of a tapped table in a dialog, where a WebView renders it. The context must be
 * an activity, since a dialog is shown from it.
 */
public class ClickableTableSpanImpl extends ClickableTableSpan {

    private final Context context;

    public ClickableTableSpanImpl(Context context) {
        this.context = context;
    }

    @Override
    public ClickableTableSpan newInstance() {
        return new ClickableTableSpanImpl(context);
    }

    @Override
    public void onClick(View widget) {
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL(null, getTableHtml(), "text/html", "UTF-8", null);
        new AlertDialog.Builder(context)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
