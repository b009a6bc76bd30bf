/*
 * Checks which UCI setoption commands AnalysisService sends when it starts the engine in slot 0,
 * once with default settings and once with chosen ones. The engine is a shell script that copies
 * its input to a log with tee and pipes it on to the real engine, so the test can read back
 * exactly what was sent. startEngine resets the process-wide engine statics first, because both
 * runs in the one test share them.
 */
package com.dorvinex.analysis;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorvinex.common.play.EngineAnalysisService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import localserver.EngineRoute;

import static com.dorvinex.analysis.EngineTests.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The engine gets the threads, hash and Syzygy path of the settings when it starts. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts slot 0 with an engine that writes down what it is told, and returns that. */
    private String startEngine() throws Exception {
        EngineTests.freshProcess();
        File log = folder.newFile();
        File engine = folder.newFile();
        Files.write(engine.toPath(), ("#!/bin/sh\ntee " + log + " | " + EngineRoute.DEFAULT_ENGINE + "\n").getBytes("UTF-8"));
        engine.setExecutable(true);
        Application app = RuntimeEnvironment.getApplication();
        BoardController.getInstance(app).initEngine(app, "", engine.getAbsolutePath());
        ServiceController<AnalysisService> service = Robolectric.buildService(AnalysisService.class).create();
        service.get().onBind(new Intent(app, AnalysisService.class));
        // The dispatch starts slot 0's engine. The isready sent next reaches the log after the
        // options, so once isready appears the whole set of options is there to read.
        service.get().dispatchCommand(0, 3, null, null, null);
        BoardController.engines[0].sendCommand("isready");
        waitFor("the options", () -> new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("isready"));
        // Unbinding shuts the engine down, so the next startEngine call begins with no running
        // process.
        service.unbind();
        return new String(Files.readAllBytes(log.toPath()), "UTF-8");
    }

    @Test
    public void engineAnalysisServiceUnbindsWithoutAnEngine() {
        // Binding and unbinding with no engine ever started must not throw; there is no other
        // assertion.
        Robolectric.buildService(EngineAnalysisService.class).create().bind().unbind().destroy();
    }

    @Test
    public void engineGetsTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty hash string counts as no choice, so no Hash option is sent and the engine keeps
        // its own value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_engine_hash", "").commit();
        String sent = startEngine();
        // nothing chosen (the hash emptied): the default threads, the engine's own hash, no Syzygy path
        assertTrue(sent.contains("setoption name Threads value " + BoardController.getThreadCount() + "\n"));
        assertFalse(sent.contains("Hash"));
        assertFalse(sent.contains("SyzygyPath"));

        // Threads are read from key_engine_threads_2, the same key the application seeds at
        // start-up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_engine_threads_2", "2")
                .putString("key_engine_hash", "32").putString("key_syzygy_path", "/tb").commit();
        String chosen = startEngine();
        assertTrue(chosen.contains("setoption name Threads value 2\n"));
        assertTrue(chosen.contains("setoption name Hash value 32\n"));
        assertTrue(chosen.contains("setoption name SyzygyPath value /tb\n"));
    }
}
