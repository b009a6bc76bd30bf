/*
 * Handles link taps inside the notation WebView and tells the activity when a page finishes
 * loading. Links containing gtm move the current game to the node named in the link. Links
 * starting with http open outside the app and are logged as NotationLink events. Anything else
 * gets default WebView handling.
 */
package com.dorvinex.analysis.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.chess.util.AppUtils;
import app.chess.util.BoardDefaults;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.controller.PgnGameUtil;

import java.util.regex.Matcher;

class NotationWebViewClient extends WebViewClient {

    NotationWebViewClient(BoardActivity boardactivity) {
        activity = boardactivity;
    }

    public void onPageFinished(WebView webview, String url) {
        activity.onPageLoaded();
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        if (url.contains("gtm")) {
            Matcher matcher = BoardDefaults.nodePattern.matcher(url);
            int node = -1;
            // The empty loop leaves node at the last match's group. With no match it stays -1 and
            // is still passed to goToIndex.
            for (; matcher.find(); node = Integer.parseInt(matcher.group(1))) ;
            boolean alreadyCurrent = false;
            // alreadyCurrent tells onLoadComplete whether the tapped node was already current.
            if (PgnGameUtil.currentGame.getIndex() == node)
                alreadyCurrent = true;
            StoreUtils.logToCrashlytics((new StringBuilder()).append("sOUL node ").append(node).toString());
            PgnGameUtil.currentGame.goToIndex(node);
            activity.onLoadComplete(alreadyCurrent);
            // Returning true stops the WebView from loading the link itself.
            return true;
        }
        if (url.startsWith("http")) {
            AppUtils.openUrl(activity.getApplicationContext(), url);
            String keys[] = {"link"};
            String values[] = {url};
            StoreUtils.logFirebaseEvent(activity.getApplicationContext(), "NotationLink", keys, values);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webview, url);
        }
    }

    final BoardActivity activity;
}
