/*
 * Robolectric tests for the engine list and the database it is stored in. One test writes a
 * schema-13 database by hand and checks what EngineDatabaseHelper upgrades it to. The other goes
 * through the board: it installs the first engine and opens ManageEnginesActivity from the menu.
 * It then installs and turns on the second listed engine and lets the board pick up both on
 * return. Finally it deletes one engine and reads back the list saved after the activity is
 * destroyed. A LocalServer with EngineRoute serves engine downloads to the installer in each test
 * and is stopped in tearDown.
 */
package com.dorvinex.analysis.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineInfo;
import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.R;
import com.dorvinex.analysis.database.EngineDatabaseHelper;
import com.dorvinex.analysis.store.StoreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chess.util.AppUtils;
import localserver.EngineRoute;
import localserver.LocalServer;

import static com.dorvinex.analysis.EngineTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine list: install a listed engine, turn it on, delete one, the paid dialog for one's own
 * engine, and the list an old install's database is upgraded to.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageEnginesActivityTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        EngineTests.freshProcess();
        server = LocalServer.start(new EngineRoute());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anInstallFromSchema13GetsTheDefaultEnginesAndAnOpenDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses board.db in the app's database path, the file EngineDatabaseHelper opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("board.db"), null);
        // One row whose engine_details BLOB holds a serialized ArrayList of two EngineInfo
        // entries.
        old.execSQL("create table engines (engine_details BLOB)");
        ContentValues row = new ContentValues();
        row.put("engine_details", AppUtils.serializeObject(new ArrayList<>(Arrays.asList(
                new EngineInfo("Komodo", "libkomodo8.so", 1, 0, 0), new EngineInfo("Critter", "critter", 0, 0, 0)))));
        old.insert("engines", "", row);
        // Version 13 makes the helper upgrade from that schema when the database is next opened.
        old.setVersion(13);
        old.close();
        EngineDatabaseHelper helper = new EngineDatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The database must still be open 300 ms after the upgrade, not only at the moment it
        // returns.
        Thread.sleep(300);
        assertTrue(db.isOpen());
        // After the upgrade, the first engine is the first of StoreUtils's file names and not the
        // first entry of the old row.
        assertEquals(StoreUtils.getEngineFileNames()[0], EngineDatabaseHelper.readEngines(db).get(0).engineFileName);
        helper.close();
    }

    @Test
    public void installsTurnsOnDeletesAndSaves() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // a pending engine upgrade (a preference) is cleared by the next install
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("6beu", true).commit();
        // the board installs its first engine, then opens the list from its menu
        EngineTests.bindableAnalysisService();
        // The board finds no engine, so idle and runInstaller install the first one before the
        // menu is used.
        ActivityController<BoardActivity> board = Robolectric.buildActivity(BoardActivity.class).setup();
        EngineTests.idle();
        EngineTests.runInstaller();
        shadowOf(board.get()).clickMenuItem(R.id.menu_manage_engines);
        // The list is opened for a result; the same intent builds the list activity and later
        // carries the result back.
        Intent opened = shadowOf(board.get()).getNextStartedActivityForResult().intent;
        // Paused as it would be while the list is in front, so resume later makes it read the
        // engines again.
        board.pause();
        ActivityController<ManageEnginesActivity> controller = Robolectric.buildActivity(ManageEnginesActivity.class, opened).setup();
        ManageEnginesActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.engineList);
        // Two engines are listed, and only the installed first one is checked as active.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.isItemChecked(0));

        // the second built-in engine is not downloaded: a tap offers to install it
        shadowOf(list).performItemClick(1);
        // Dialog 3 offers the install; its positive button queues the installer.
        assertEquals(Integer.valueOf(3), shadowOf(activity).getLastShownDialogId());
        ((AlertDialog) shadowOf(activity).getDialogById(3)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EngineTests.idle();
        // The installer's intent carries enginepos 1, the list index of the engine to fetch.
        assertEquals(1, EngineTests.runInstaller().getIntExtra("enginepos", -1));
        EngineInfo second = activity.engines.get(1);
        // The same EngineInfo in activity.engines is updated in place, so second shows the new
        // state.
        assertEquals(1, second.isDownloaded);
        assertTrue(new File(app.getFilesDir(), second.engineFileName).canExecute());
        assertEquals(app.getString(R.string.engine_successfully_installed), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("6beu"));

        // now a tap turns it on, and both run on the board when it comes back
        shadowOf(list).performItemClick(1);
        assertEquals(1, second.isActive);
        assertTrue(list.isItemChecked(1));
        // A canceled result followed by resume is enough for the board to run both active engines,
        // one output row each.
        shadowOf(board.get()).receiveResult(opened, Activity.RESULT_CANCELED, null);
        board.resume();
        EngineTests.idle();
        assertEquals(2, BoardController.engineCount);
        assertEquals(2, ((ViewGroup) board.get().findViewById(R.id.engineOutputLayout)).getChildCount());

        // long press and delete removes the first engine
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        activity.actionMode.getMenu().performIdentifierAction(R.id.menu_context_delete, 0);
        assertEquals(1, list.getAdapter().getCount());
        // The list shows engineDisplayName, so the one remaining item is the second engine.
        assertEquals(second.engineDisplayName, list.getAdapter().getItem(0));

        // one's own engine is a feature of the paid app here
        shadowOf(activity).clickMenuItem(1);
        assertEquals(Integer.valueOf(1), shadowOf(activity).getLastShownDialogId());

        activity.finish();
        // Destroying the activity is what saves the list. waitFor keeps opening and closing a new
        // helper until the stored list has one entry and that entry is active.
        controller.pause().stop().destroy();
        waitFor("the saved list", () -> {
            EngineDatabaseHelper helper = new EngineDatabaseHelper(app);
            SQLiteDatabase db = helper.getReadableDatabase();
            List<EngineInfo> saved = EngineDatabaseHelper.readEngines(db);
            helper.close();
            return saved.size() == 1 && saved.get(0).isActive == 1;
        });
    }
}
