/*
 * Downloads a JSON array of promoted apps, turns it into AppDetails, puts the running app first
 * and shows the list in a RecyclerView. onCreateView inflates the views and starts the request
 * through RequestUtil. AppsResponseListener then calls parseApps, which fills the apps list and
 * passes it to showApps to attach a new adapter; AppsErrorListener only hides the progress bar.
 * onStart refreshes an existing adapter, so install states are checked again when the screen
 * returns.
 */
package com.dorvinex.common.ui.ourapps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.toolbox.JsonArrayRequest;

import app.chess.util.AppUtils;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment with the recycler view holding a list of our apps to promote them.
 */
public class OurAppsFragment extends Fragment {

    RecyclerView recyclerView;
    private List<AppDetails> apps;
    /**
     * Package-visible so the response and error listeners can hide it.
     */
    ProgressBar loadingBar;

    JSONArray appsJson;
    AppListAdapter adapter;

    // url of the json file listing the apps
    private final static char[] appsUrlChars = {'h', 't', 't', 'p', 's', ':', '/', '/', 's', 't', 'o', 'r', 'a', 'g', 'e', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'c', 'o', 'n', 'f', 'i', 'g', '/', 'a', 'p', 'p', 's', '.', 'j', 's', 'o', 'n'};

    private void loadApps() {
        loadingBar.setVisibility(View.VISIBLE);
        // The request address is assembled from the character array each time the list is
        // requested.
        String appsURLString = new String(appsUrlChars);
        JsonArrayRequest appsRequest = new JsonArrayRequest
                (appsURLString, new AppsResponseListener(this), new AppsErrorListener(this));

        // Goes through the process-wide Volley queue, which applies a 60-second timeout with one
        // retry.
        RequestUtil.addToQueue(appsRequest, getContext());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.logScreenView(getActivity(), "Our Apps", OurAppsFragment.class.getSimpleName());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutResIds.ourapps_recycler_view, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(Id.recyclerViewID);
        // A fresh list for each created view, so entries from an earlier view are not shown twice.
        apps = new ArrayList<>();
        loadingBar = (ProgressBar) rootView.findViewById(Id.loadingBar);
        loadingBar.setVisibility(View.GONE);

        // Starts a new download every time the view is created; the bar shown here stays visible
        // until one of the listeners hides it.
        loadApps();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // adapter stays null until the first successful parse, so there is nothing to refresh
        // before then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    void parseApps(JSONArray appsArray) {
        // An entry missing a key is skipped; the entries before and after it are kept, sorted and
        // shown.
        for (int i = 0; i < appsArray.length(); i++) {
            try {
                JSONObject appJson = appsArray.getJSONObject(i);
                AppDetails a = new AppDetails();
                a.setName(appJson.getString("name"));
                a.setSub(appJson.getString("sub"));
                String pack = appJson.getString("pkg");
                a.setPackageName(pack);
                // The icon address comes from the package, so a "pkg" of "a.b" gives
                // ".../config/a.b.png".
                a.setImageUrl("https://storage.example/config/" + pack + ".png");
                a.setActivityName(appJson.getString("act"));
                apps.add(a);
            } catch (JSONException e) {
            }
        }
        // Collections.sort is stable, so only the running app moves: [X, self, Y] becomes [self,
        // X, Y], and the other apps keep their JSON order.
        Collections.sort(apps, new PackageFirstComparator());

        showApps(apps);
    }

    public void showApps(List<AppDetails> apps) {

        // A new adapter is built on each call instead of notifying the old one, and it shares the
        // same list object.
        adapter = new AppListAdapter(getContext(), apps);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Puts this app first in the list.
     */
    class PackageFirstComparator implements Comparator<AppDetails> {

        @Override
        public int compare(AppDetails first, AppDetails second) {
            String aPack = first.packageName;
            String bPack = second.packageName;

            // Requires the fragment to be attached, because getContext supplies the running
            // package name during sorting.
            if (getContext().getPackageName().equals(aPack)) {
                return -1;
            }
            if (getContext().getPackageName().equals(bPack)) {
                return 1;
            }
            // Every other pair is treated as equal, which is what lets the stable sort keep their
            // order.
            return 0;
        }
    }
}
