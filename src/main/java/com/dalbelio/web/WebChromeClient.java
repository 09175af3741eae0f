package com.dalbelio.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.dalbelio.R;

/**
 * Shows the page's JavaScript alert and confirm boxes as dialogs. A dialog is titled with the host
 * of the page that opened it, else of the url this client was made for, else the app name.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {

    private Context context;
    private String url;

    public WebChromeClient(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public boolean onJsAlert(WebView view, String pageUrl, String message, final JsResult result) {
        return showDialog(pageUrl, message, result, false);
    }

    @Override
    public boolean onJsConfirm(WebView view, String pageUrl, String message, final JsResult result) {
        return showDialog(pageUrl, message, result, true);
    }

    /**
     * The result is answered exactly once: confirm on OK, cancel on Cancel or on back.
     */
    private boolean showDialog(String pageUrl, String message, final JsResult result, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(getDialogTitle(pageUrl))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back or a tap outside cancels. Without an answer the page's script would
                    // keep waiting for the box.
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
        // An alert gets only OK, so its one other answer is cancel, by back.
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
        }
        builder.show();
        // True tells WebView the app shows the box and will answer the result itself.
        return true;
    }

    private String getDialogTitle(String pageUrl) {
        // A url with no host gives a null host, so the title falls back to the client's url, then
        // to the app name.
        String host = TextUtils.isEmpty(pageUrl) ? null : Uri.parse(pageUrl).getHost();
        if (TextUtils.isEmpty(host) && !TextUtils.isEmpty(url)) {
            host = Uri.parse(url).getHost();
        }
        return TextUtils.isEmpty(host) ? context.getString(R.string.app_name) : host;
    }

}
