/*
 * Long press on the notation jumps to the move under the finger and opens the engine notation
 * menu. The node index is read from the hit-test extra of the notation WebView; after the jump the
 * board is redrawn and that node is highlighted. When notation is hidden, the press is consumed
 * with no action.
 */
package com.dorvinex.analysis.ui;

import android.view.View;
import android.webkit.WebView;

import app.chess.util.BoardDefaults;
import com.dorvinex.common.controller.PgnGameUtil;

import java.util.regex.Matcher;

class WebViewLongClickListener implements View.OnLongClickListener {
    WebViewLongClickListener(BoardActivity boardactivity) {
        activity = boardactivity;
    }

    public boolean onLongClick(View view) {
        if (!activity.hideNotation) {
            WebView.HitTestResult hittestresult = activity.notationWebView.getHitTestResult();
            if (hittestresult != null && hittestresult
                    .getExtra() != null) {
                // The last nodePattern match in the link wins. With no match, node stays -1 and is
                // still passed to goToIndex.
                Matcher matcher = BoardDefaults.nodePattern.matcher(hittestresult.getExtra());
                int node = -1;
                while (matcher.find())
                    node = Integer.parseInt(matcher.group(1));
                // The previous move highlight is cleared before the jump; highlightMove below then
                // marks the node, passing its index as text.
                activity.clearMoveHighlight();
                PgnGameUtil.currentGame.goToIndex(node);
                activity.updateBoardState();
                activity.highlightMove(String.valueOf(node));
            }
            activity.showEngineNotationMenu();
        }
        return true;
    }

    final BoardActivity activity;
}
