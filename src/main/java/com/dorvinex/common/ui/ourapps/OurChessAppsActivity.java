/*
 * Sets the activity layout and replaces whatever the fragmentFrame container holds with a new
 * OurAppsFragment, tagged "eventFragment".
 */
package com.dorvinex.common.ui.ourapps;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import app.chess.util.Id;
import app.chess.util.LayoutResIds;

/**
 * Hosts the fragment that lists our other apps.
 */
public class OurChessAppsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResIds.ourapps_activity_main);

        // A new fragment is made on every onCreate, including recreation after rotation. It
        // replaces any fragment the manager restored, so the app list is downloaded again.
        OurAppsFragment appsFragment = new OurAppsFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(Id.fragmentFrame, appsFragment, "eventFragment");
        ft.commit();
    }

}
