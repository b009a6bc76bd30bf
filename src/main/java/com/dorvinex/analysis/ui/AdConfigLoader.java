/*
 * Reads the ad configuration from default shared preferences on a separate thread and hands the
 * image URL and action to the application object held by BoardActivity. An empty or absent "adcid"
 * value, or JSON that cannot be parsed, leaves both fields as they were.
 */
package com.dorvinex.analysis.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background thread that copies the stored "adcid" JSON into app.adImageUrl ("img") and
 * app.adAction ("act").
 */
class AdConfigLoader extends Thread {
    final BoardActivity activity;

    AdConfigLoader(BoardActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void run() {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String config = defaultPreferences.getString("adcid", null);
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                String imageUrl = jsonObject.getString("img");
                String action = jsonObject.getString("act");
                // Both keys are read before either field is assigned, so JSON without "act" leaves
                // adImageUrl unchanged as well.
                activity.app.adImageUrl = imageUrl;
                activity.app.adAction = action;
            } catch (JSONException e) {
            }

        }
    }
}
