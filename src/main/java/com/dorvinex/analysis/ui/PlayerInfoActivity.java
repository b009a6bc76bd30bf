/*
 * Shows the mobile Wikipedia page for a chess player named by the "player" intent extra. onCreate
 * turns a "Family, Given" name into "Given Family", title-cases it with toTitleCase, joins the
 * words with underscores and loads the page in the popup's WebView. Without a non-empty name the
 * activity finishes at once.
 */
package com.dorvinex.analysis.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.ui.CommonActivity;

import lib.common.res.IdResources;
import lib.common.res.LayoutResources;

public class PlayerInfoActivity extends CommonActivity {

    /**
     * Capitalises the first letter of each space-separated word and lowercases the rest. Empty
     * words from repeated spaces are dropped after the first word. If the input starts with a
     * space, the first word is empty and the result is the empty string. Example: "DOE  jane"
     * gives "Doe Jane".
     */
    String toTitleCase(String input) {
        String[] split = input.split(" ");
        StringBuilder buffer = new StringBuilder();
        if (split[0].length()>0) {
            String firstWord = Character.toUpperCase(split[0].charAt(0)) + split[0].
                    subSequence(1, split[0].length()).toString().toLowerCase();
            buffer.append(firstWord);
            for (int i = 1 ; i < split.length; i++) {
                String word = split[i];
                if (TextUtils.isEmpty(word)) continue;
                word = Character.toUpperCase(word.charAt(0)) + word.
                        subSequence(1, word.length()).toString().toLowerCase();

                buffer.append(" ");
                buffer.append(word);
            }
        }
        return buffer.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreUtils.trackActivityScreen(this, "PlayerInfoActivity",
                PlayerInfoActivity.class);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResources.player_info_popup);

        Intent intent = getIntent();
        if (intent != null) {
            String playerName = intent.getStringExtra("player");
            if (!TextUtils.isEmpty(playerName)) {
                int indexOfComma = playerName.indexOf(',');
                // Assume first comma separates family name from first names if it exists.
                if (indexOfComma > 0) {
                    // The +2 skips the comma and one space after it. Example: in "Doe, Jane" the
                    // comma is at 3 and 5 < 9, so the name becomes "Jane Doe", while "Doe," keeps
                    // only "Doe". A comma at index 0 leaves the name unchanged.
                    if (indexOfComma + 2 < playerName.length()) {
                        playerName = playerName.substring(indexOfComma + 2) + " " +
                                playerName.substring(0, indexOfComma);
                    } else {
                        playerName = playerName.substring(0, indexOfComma);
                    }
                }

                // "Jane Doe" becomes "Jane_Doe", the form Wikipedia uses in page titles.
                playerName = toTitleCase(playerName).replace(' ', '_');
                System.out.println("player name " + playerName);

                WebView webView = (WebView) findViewById(IdResources.playerInfoPopup);
                final String wikiPrefix = "https://en.m.wikipedia.org/wiki/";
                webView.loadUrl(wikiPrefix + playerName);
                // Setting a WebViewClient makes links followed on the page load inside this
                // WebView instead of a browser.
                webView.setWebViewClient(new WebViewClient());
            } else {
                finish();// Cannot load without player param
            }
        } else {
            finish(); // Cannot load without player param
        }
    }
}
