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

    public void onPageFinished(WebView webview, String s) {
        activity.onPageLoaded();
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String s) {
        // URLs containing gtm jump to the node they name instead of loading. The last match wins,
        // or -1 if there is none.
        if (s.contains("gtm")) {
            Matcher matcher = BoardDefaults.nodePattern.matcher(s);
            int i = -1;
            for (; matcher.find(); i = Integer.parseInt(matcher.group(1))) ;
            boolean flag = false;
            // flag tells onLoadComplete whether the tapped node was already the current one.
            if (PgnGameUtil.currentGame.getIndex() == i)
                flag = true;
            StoreUtils.logToCrashlytics((new StringBuilder()).append("sOUL node ").append(i).toString());
            PgnGameUtil.currentGame.goToIndex(i);
            activity.onLoadComplete(flag);
            return true;
        }
        // Other http links open outside the WebView and are logged; anything else loads normally.
        if (s.startsWith("http")) {
            AppUtils.openUrl(activity.getApplicationContext(), s);
            String as[] = {"link"};
            String as1[] = {s};
            StoreUtils.logFirebaseEvent(activity.getApplicationContext(), "NotationLink", as, as1);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webview, s);
        }
    }

    final BoardActivity activity;
}
