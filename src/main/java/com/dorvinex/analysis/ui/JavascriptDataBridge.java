/*
 * Exposes onData to JavaScript running in a WebView; each value passed in is printed to standard
 * output.
 */
package com.dorvinex.analysis.ui;

import android.webkit.JavascriptInterface;

class JavascriptDataBridge {
    final BoardActivity activity;

    JavascriptDataBridge(BoardActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onData(String value) {
        System.out.println("return value " + value);
    }
}
