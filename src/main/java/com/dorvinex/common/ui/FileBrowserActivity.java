/*
 * Hosts a file picker: builds a navigation drawer with one entry per storage volume, shows a
 * FileBrowserFragment for the first volume, and returns the chosen path to the caller. The
 * fragment calls back through onFileChosen or onPathSelected. Each callback sets RESULT_OK with
 * the path under "KEY_FILE_PATH", finishes, and applies the exit animation. An .epd file is first
 * converted to a sibling .pgn, and that path is returned instead when the conversion succeeds or
 * the .pgn already exists. Storage permission is requested at creation, and a grant refreshes the
 * current fragment's rows.
 */
package com.dorvinex.common.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import app.chess.util.AnimResIds;
import app.chess.util.DrawableResIds;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.StringRes;
import app.chess.util.convert.EpdToPgnConverter;

import com.dorvinex.common.util.FileNameUtil;
import com.dorvinex.common.util.PermissionUtils;

import galtetix.pgn.PGNSyntaxError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileBrowserActivity extends CommonNoToolbarActivity implements NavigationView.OnNavigationItemSelectedListener,
        FileBrowserFragment.FileChosenListener {

    /**
     * Filled in onCreate. Each path's index is also the menu item id of its drawer entry, which is
     * how onNavigationItemSelected maps an entry back to its path.
     */
    ArrayList<String> storagePaths; // lista de volumenes: local, sdcard..

    private FileBrowserFragment browser;


    /**
     * Read from the "file_type" intent extra and passed to every fragment created here; the value
     * "atdir" makes the fragment show its select-folder button.
     */
    private String fileType; // epd, atdir

    /**
     * Called right after finish or back. It is skipped when getPackageName is null or starts with
     * the prefix checked below, so those packages keep the default transition.
     */
    private void applyExitTransition() {
        final String packageName = getPackageName();
        if (packageName != null) {
            final boolean specificActivity = packageName.startsWith("com.example.ichess");
            if (!specificActivity) {
                overridePendingTransition(AnimResIds.fade_in, AnimResIds.right_slide_out);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();
        final String path = storagePaths.get(id);

        // Only the first two volumes replace the fragment; for ids 2 and up the drawer just
        // closes.
        if (id == 0 || id == 1) {

            // A second volume under /storage/ whose path lacks "emulated" gets a warning toast,
            // but browsing it still goes ahead.
            if (id == 1 && path.startsWith("/storage/") && (!path.contains("emulated"))) {
                Toast.makeText(this, StringRes.msg_sdcard_save_error, Toast.LENGTH_LONG).show();
            }

            // No recent list or last path is passed, so the new fragment starts at the volume, or
            // at the first entry there that matches its initial directory filter.
            browser = FileBrowserFragment.newInstance(path, fileType, null, null);
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(Id.content_main, browser);
            fm.commit();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(Id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(Id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
            applyExitTransition();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResIds.layout_file_browser);
        storagePaths = FileNameUtil.getStoragePaths(this);

        Toolbar toolbar = (Toolbar) findViewById(Id.toolbar);
        setSupportActionBar(toolbar);

        // Both stay null without an intent, and the fragment then shows no recent entries and no
        // last visited path.
        String cacheFilePaths = null;
        String lastFile = null;

        Intent intent = getIntent();
        if (intent != null) {
            fileType = intent.getStringExtra("file_type");
            cacheFilePaths = intent.getStringExtra("recent_files");
            lastFile = intent.getStringExtra("LAST_FILE_PATH");
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(Id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, StringRes.navigation_drawer_open, StringRes.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(Id.nav_view);
        SubMenu storages = navigationView.getMenu().addSubMenu(StringRes.local_storage);
        for (int i = 0; i < storagePaths.size(); i++) {
            // Item id i ties each entry to storagePaths.get(i), which onNavigationItemSelected
            // relies on.
            storages.add(0, i, 100, storagePaths.get(i));
            storages.getItem(i).setIcon(DrawableResIds.ic_sd_storage);
        }

        navigationView.setNavigationItemSelectedListener(this);

        // On recreation the fragment manager restores the existing fragment with its saved
        // directory, so a new one is created only on first start.
        if (savedInstanceState == null) {
            if (storagePaths == null || storagePaths.size() < 1) {
                Toast.makeText(this, StringRes.msg_no_storage, Toast.LENGTH_LONG).show();
            } else {
                String initialPath = storagePaths.get(0);
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                browser = FileBrowserFragment.newInstance(initialPath, fileType, cacheFilePaths, lastFile);
                fm.replace(Id.content_main, browser);
                fm.commit();
            }
        }

        if (!PermissionUtils.hasStoragePermission(this)) {
            // Request code 1 must match the check in onRequestPermissionsResult.
            PermissionUtils.requestStoragePermission(this, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. An empty array, as for a cancelled request, counts as
        // a denial and shows the error toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                if (browser != null) {
                    // Only redraws rows of the current list; the fragment's files array is not
                    // listed again here.
                    browser.adapter.notifyDataSetChanged();
                }
            }
        } else {
            Toast.makeText(this, StringRes.permission_err_read_write_storage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFileChosen(String fullPath) {

        /* si el archivo de entrada es epd se convierte a pgn */

        if (fullPath.endsWith(".epd")) {
            // Example: /x/games.epd is converted to /x/games.epd.pgn in the same folder.
            File og = new File(fullPath);
            File parentDir = og.getParentFile();
            File temporalPgn = new File(parentDir, og.getName() + ".pgn");
            // An existing .pgn is reused as is, without comparing it to the .epd.
            if (temporalPgn.exists()) {
                fullPath = temporalPgn.getPath();
            } else {
                try {
                    System.currentTimeMillis();

                    // On IOException or PGNSyntaxError fullPath is left at the .epd path, and that
                    // path is returned unchanged.
                    new EpdToPgnConverter().convert(fullPath, temporalPgn);
                    fullPath = temporalPgn.getPath();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (PGNSyntaxError e) {
                    e.printStackTrace();
                }
            }

        }

        Intent data = new Intent();
        data.putExtra("KEY_FILE_PATH", fullPath);

        setResult(RESULT_OK, data);
        finish();

        // Applied after finish so that the override takes effect on this activity's closing.
        applyExitTransition();


    }

    /**
     * A folder chosen with the "select this folder" button (file type "atdir") goes back the same
     * way as a file.
     */
    @Override
    public void onPathSelected(String path) {
        // Folder paths skip the .epd conversion and go back exactly as given.
        setResult(RESULT_OK, new Intent().putExtra("KEY_FILE_PATH", path));
        finish();
        applyExitTransition();
    }
}
