/*
 * On a successful download, stores the JSON array on the fragment, hides the loading bar and
 * parses the array into the list. Any exception from parsing or showing is printed and dropped.
 */
package com.dorvinex.common.ui.ourapps;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONArray;

class AppsResponseListener implements Response.Listener<JSONArray> {
    final OurAppsFragment owner;

    AppsResponseListener(OurAppsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONArray response) {
        // Kept on the fragment so the raw array stays available after parsing.
        owner.appsJson = response;
        owner.loadingBar.setVisibility(View.GONE);
        try {
            owner.parseApps(owner.appsJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
