/*
 * When the request for the app list fails, only the loading bar is hidden; the list stays empty
 * and nothing else is shown.
 */
package com.dorvinex.common.ui.ourapps;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AppsErrorListener implements Response.ErrorListener {
    final OurAppsFragment owner;

    AppsErrorListener(OurAppsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.loadingBar.setVisibility(View.GONE);
    }
}
