/*
 * Runs EngineInstallService synchronously against a LocalServer that serves a shell-script engine
 * from a temporary folder, and records the status extra of every install broadcast sent through
 * LocalBroadcastManager. A full install gives the statuses 1, 2, 3. A missing file gives 1 then 4,
 * and a zip cut in half gives 1, 2, 4. check() builds the version-check intent from the stored
 * preferences, so each check sees what the earlier ones stored.
 */
package com.dorvinex.analysis.engine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvinex.analysis.EngineInfo;
import com.dorvinex.analysis.EngineTests;
import com.dorvinex.analysis.database.EngineDatabaseHelper;
import com.dorvinex.analysis.store.StoreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.EngineRoute;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Engine checks and installs: install once, reinstall only for a new version, report a failed download. */
@RunWith(RobolectricTestRunner.class)
public class EngineInstallServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The receiver fills this list on the main looper, so new values appear only after idle()
     * runs.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private LocalServer server;
    private File engine;

    @Before
    public void setUp() throws Exception {
        EngineTests.freshProcess();
        // a small engine that runs the machine's one
        engine = folder.newFile("engine");
        // exec replaces the shell with the real engine, so the script's process is the engine
        // process.
        Files.write(engine.toPath(), ("#!/bin/sh\nexec " + EngineRoute.DEFAULT_ENGINE + "\n").getBytes("UTF-8"));
        assertTrue(engine.setExecutable(true));
        // EngineRoute serves this file; the first test later changes its modification time to make
        // the server offer a newer engine.
        server = LocalServer.start(new EngineRoute(engine));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing status extra is recorded as 0.
                statuses.add(intent.getIntExtra("status", 0));
            }
        }, new IntentFilter(new String(EngineInstallService.installAction)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a version check as the board sends it, with the config and time it has stored. */
    private void check() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Carries the stored config string, its time (-1 if none was stored), and whether an
        // engine file name is stored under e0nm.
        Intent intent = new Intent().setAction(new String(EngineInstallService.checkAction))
                .putExtra("ecf", prefs.getString("i_e_cf", null)).putExtra("ecft", prefs.getLong("i_e_cf_t", -1))
                .putExtra("eef", prefs.contains("e0nm"));
        Robolectric.buildIntentService(EngineInstallService.class, intent).create().handleIntent();
        EngineTests.idle();
    }

    @Test
    public void installsOnceAndAgainOnlyForANewVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // On the first check nothing is stored, so it runs a full install.
        check();
        assertEquals(Arrays.asList(1, 2, 3), statuses);
        String file = prefs.getString("e0nm", null);
        // The file named in e0nm must end up in the app's files directory and be executable.
        assertTrue(new File(app.getFilesDir(), file).canExecute());
        EngineDatabaseHelper helper = new EngineDatabaseHelper(app);
        // The database must list the same file as its first engine, flagged as downloaded.
        EngineInfo registered = EngineDatabaseHelper.readEngines(helper.getReadableDatabase()).get(0);
        helper.close();
        assertEquals(file, registered.engineFileName);
        assertEquals(1, registered.isDownloaded);

        statuses.clear();
        // The second check sees the stored config and time and an unchanged server file, so it
        // sends no broadcast at all.
        check();
        assertEquals(0, statuses.size());

        // the server has a newer engine: it is installed again
        assertTrue(engine.setLastModified(engine.lastModified() + 3600000));
        check();
        assertEquals(Arrays.asList(1, 2, 3), statuses);
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        // With the file gone, the server has nothing to serve, so the install fails right after it
        // starts.
        assertTrue(engine.delete());
        // An install request for slot 0 with the first default engine id; both names are just e.
        Intent intent = new Intent().setAction(new String(EngineInstallService.installAction))
                .putExtra("engineid", StoreUtils.defaultEngineFiles[0]).putExtra("displayname", "e")
                .putExtra("filename", "e").putExtra("enginepos", 0);
        Robolectric.buildIntentService(EngineInstallService.class, intent).create().handleIntent();
        EngineTests.idle();
        assertEquals(Arrays.asList(1, 4), statuses);

        // a download cut off halfway through the engine
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("e"));
            // 64 KB of seeded random bytes barely compress, so cutting the archive in half
            // truncates the entry's data itself.
            byte[] data = new byte[65536];
            new Random(1).nextBytes(data);
            zip.write(data);
        }
        final byte[] cut = Arrays.copyOf(zipped.toByteArray(), zipped.size() / 2);
        server.stop();
        // A new server whose only route answers any .zip path with the cut bytes and status 200,
        // so the only step that can fail is unpacking.
        server = LocalServer.start(new LocalServer.Route() {
            public boolean matches(String method, String host, String path) {
                return path.endsWith(".zip");
            }

            public void serve(LocalServer.Request request) throws IOException {
                request.respond(200, "application/zip", cut);
            }
        });
        statuses.clear();
        Robolectric.buildIntentService(EngineInstallService.class, intent).create().handleIntent();
        EngineTests.idle();
        // This time the download itself succeeds, so 2 is broadcast before the failure status 4.
        assertEquals(Arrays.asList(1, 2, 4), statuses);
    }
}
