/*
 * Shows the shared engine list as a multiple-choice ListView whose checked rows mirror each
 * engine's isActive flag, reading the list from the database only while
 * BoardController.engineInfos is still null. engines and BoardController.engineInfos are the same
 * list object, so engines added here are seen through BoardController too. Taps, long presses and
 * dialog buttons go to separate listener classes that call back into the package-private fields
 * and methods here. A user-added engine is probed on a worker thread, and only the UI thread
 * changes the list and the adapter.
 */
package com.dorvinex.analysis.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineInfo;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.database.EngineDatabaseHelper;
import com.dorvinex.analysis.engine.EngineInstallService;
import com.dorvinex.analysis.engine.UciProcess;
import com.dorvinex.analysis.store.StoreUtils;

import app.resources.StringResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine list (BoardController.engineInfos): a tap turns an engine on or off, or offers to
 * install a built-in engine not yet downloaded (dialog 3); a long press opens the delete mode; the
 * menu adds one's own engine by its path, whose name UciProcess reads (a paid feature: dialog 1 in
 * the free package). The list is saved when the screen closes.
 */
public class ManageEnginesActivity extends AppCompatActivity {
    /** UciProcess notifies it once the probed engine has told its name. */
    public static final Object installLock = new Object();
    /**
     * Menu id used only to recognise the add-engine item in onOptionsItemSelected.
     */
    private static final int MENU_ADD_ENGINE = 1;

    /**
     * setupAdapter fills this in the same order as engines, so row i shows the name of
     * engines.get(i).
     */
    List<String> engineNames;
    List<EngineInfo> engines;
    /** The selected row, -1 for none. */
    int selectedPosition = -1;
    ActionMode actionMode;
    final ActionMode.Callback actionModeCallback = new EngineActionModeCallback(this);
    /**
     * Stays null until set; while it is null, restoreTextColor does nothing.
     */
    ColorStateList checkedTextColors;
    ListView engineList;
    ArrayAdapter<String> engineAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy; a missing status extra reads as 0,
     * which onInstallStatus ignores.
     */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onInstallStatus(intent.getIntExtra("status", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_engines);
        setTitle(StringResources.manage_engines);
        // The list is read once and then kept in the static field, so later openings skip the
        // database.
        if (BoardController.engineInfos == null) {
            EngineDatabaseHelper helper = new EngineDatabaseHelper(this);
            SQLiteDatabase db = helper.getReadableDatabase();
            BoardController.engineInfos = EngineDatabaseHelper.readEngines(db);
            // The helper is closed right after the read because the engines are already held in
            // memory.
            helper.close();
        }
        engines = BoardController.engineInfos;
        engineList = (ListView) findViewById(R.id.engineList);
        // Each row's check mark is independent, so several engines can be active at once.
        engineList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        engineList.setOnItemClickListener(new EngineItemClickListener(this));
        engineList.setOnItemLongClickListener(new EngineItemLongClickListener(this));
        // The adapter must be in place before syncCheckedItems, because setItemChecked works on
        // the rows it supplies.
        setupAdapter();
        syncCheckedItems();
        LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver,
                new IntentFilter(new String(EngineInstallService.installAction)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause that does not end the activity, such as switching to another app, skips the
        // save.
        if (isFinishing()) {
            EngineDatabaseHelper helper = new EngineDatabaseHelper(this);
            EngineDatabaseHelper.saveEnginesAsync(engines, this, helper.getWritableDatabase());
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, so no install broadcast reaches a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    /** Fills engineNames from the engine list and shows it. */
    void setupAdapter() {
        engineNames = new ArrayList<>(engines.size());
        for (EngineInfo engine : engines) {
            engineNames.add(engine.engineDisplayName);
        }
        engineAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, engineNames);
        engineList.setAdapter(engineAdapter);
    }

    /** Checks the rows of the active engines. */
    void syncCheckedItems() {
        for (int i = 0; i < engines.size(); i++) {
            // Only an isActive value of exactly 1 checks the row; any other value leaves it
            // unchecked.
            engineList.setItemChecked(i, engines.get(i).isActive == 1);
        }
    }

    /** Gives the row back the colours it had before the long press. */
    void restoreTextColor(View view) {
        if (checkedTextColors != null && view instanceof CheckedTextView) {
            ((CheckedTextView) view).setTextColor(checkedTextColors);
        }
    }

    /** Install broadcasts of EngineInstallService: 3 done, 4 failed. */
    private void onInstallStatus(int status) {
        if (status == 3) {
            Toast.makeText(this, StringResources.engine_successfully_installed, Toast.LENGTH_SHORT).show();
            // Rebuilds the names from engines before re-checking, so the rows match the list as it
            // now stands.
            setupAdapter();
            syncCheckedItems();
        } else if (status == 4) {
            Toast.makeText(this, StringResources.could_not_install_engine, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD_ENGINE, Menu.NONE, StringResources.add_engine);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD_ENGINE) {
            // In the in-app package this shows the paid-feature notice (dialog 1); otherwise it
            // asks for an engine path (dialog 2).
            showDialog(StoreUtils.isInAppPackage(this) ? 1 : 2);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (id == 1) {
            return builder.setMessage(StringResources.paid_feature_install_engine)
                    .setPositiveButton(StringResources.ok, new OpenPaidAppDialogListener(this))
                    .setNegativeButton(StringResources.cancel, new EngineDialogCancelListener(this))
                    .create();
        } else if (id == 2) {
            // Declared final so the OK listener can read the typed path when it is clicked.
            final EditText path = new EditText(this);
            return builder.setTitle(StringResources.add_engine).setView(path)
                    .setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing the cached dialog makes the next showDialog(2) build a new
                            // one with an empty path field.
                            removeDialog(2);
                            addEngine(path.getText().toString().trim());
                        }
                    })
                    .setNegativeButton(StringResources.cancel, null)
                    .create();
        } else if (id == 3) {
            return builder.setMessage(StringResources.msg_engine_download_now)
                    .setPositiveButton(StringResources.download, new InstallEngineDialogListener(this))
                    .setNegativeButton(StringResources.cancel, new EngineDialogDismissListener(this))
                    .create();
        }
        // Any other id falls through to the default handling.
        return super.onCreateDialog(id);
    }

    /**
     * Starts the engine at path off the main thread and waits for its name; an engine that tells
     * one joins the list, active.
     */
    void addEngine(final String path) {
        // Starting the process and waiting up to ten seconds would block the UI thread, so this
        // runs on its own thread.
        new Thread() {
            @Override
            public void run() {
                UciProcess process = new UciProcess(path, ManageEnginesActivity.this);
                // Starting the process while holding the lock means a notify from UciProcess,
                // which must also hold installLock, cannot arrive before wait has begun and be
                // lost.
                synchronized (installLock) {
                    try {
                        process.start();
                        // If no notify comes, the thread resumes after 10000 ms and uses whatever
                        // name the process has by then.
                        installLock.wait(10000);
                    } catch (IOException | InterruptedException e) {
                        // On a start failure or an interrupt, the process is shut down and the
                        // name check below decides the outcome.
                        process.shutdown();
                    }
                }
                // A trimmed empty name counts as an engine that failed to start.
                final String name = process.engineName.trim();
                if (!name.isEmpty()) {
                    // Both runnables are posted to the UI thread in order, so this one runs before
                    // the list is updated below.
                    runOnUiThread(new AddEngineNameRunnable(ManageEnginesActivity.this, name));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (name.isEmpty()) {
                            Toast.makeText(ManageEnginesActivity.this, StringResources.err_engine_start,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The new engine goes to the end of the shared list, matching the new
                            // last row.
                            engines.add(new EngineInfo(name, path, 1, 1, 1));
                            engineAdapter.notifyDataSetChanged();
                            // Re-checking after the data change lets the new row show as checked.
                            syncCheckedItems();
                        }
                    }
                });
            }
        }.start();
    }
}
