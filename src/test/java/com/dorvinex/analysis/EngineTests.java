/*
 * Static helpers that the Robolectric tests share. freshProcess has to run before anything reads
 * BoardController's statics, because those statics outlive a single test. bindableAnalysisService
 * has to be registered before an activity binds the service. boardControllerWithGame opens the
 * launcher activity with a PGN shared as text, and runInstaller works on the intent left behind by
 * startService. idle and waitFor drive the main looper, and waitFor also lets real time pass for
 * the engine process.
 */
package com.dorvinex.analysis;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvinex.analysis.engine.EngineInstallService;
import com.dorvinex.analysis.ui.BoardActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh engine state, the bound analysis service, the main screen with a
 * game, the installer, running the main looper, waiting and tapping.
 */
public final class EngineTests {
    private EngineTests() {
    }

    /** The engine state a new process starts with (the statics outlive a Robolectric test). */
    public static void freshProcess() {
        // Without this reset, a test would see the engines, readiness flag and search mode that an
        // earlier test in the same JVM left behind.
        BoardController.clearInstance();
        BoardController.engineInfos = null;
        BoardController.engines = null;
        BoardController.activeEngineIndices = null;
        BoardController.messagesEnabled = true;
        BoardController.engineReady = false;
        BoardController.searchMode = "infinite";
    }

    /** Makes bindService hand out a real AnalysisService; unbind() it at the end to shut its engines down. */
    public static ServiceController<AnalysisService> bindableAnalysisService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AnalysisService> service = Robolectric.buildService(AnalysisService.class).create();
        // onBind is called once, here, so every bindService for this component gets that same
        // binder, and one service instance serves every client in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AnalysisService.class),
                service.get().onBind(new Intent(app, AnalysisService.class)));
        return service;
    }

    /** The main screen as the launcher starts it, with a game shared to it as PGN text. */
    public static BoardActivity boardWithGame(String pgn) {
        return boardControllerWithGame(pgn).get();
    }

    /** The same, for a test that pauses and resumes the screen. */
    public static ActivityController<BoardActivity> boardControllerWithGame(String pgn) {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent keeps the app's main component, while ACTION_SEND with the PGN MIME
        // type and EXTRA_TEXT makes it look like a game shared from another app.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setAction(Intent.ACTION_SEND).setType("application/x-chess-pgn").putExtra(Intent.EXTRA_TEXT, pgn);
        // setup runs create, start, postCreate, resume and visible; idle then runs whatever those
        // steps posted to the main looper.
        ActivityController<BoardActivity> board = Robolectric.buildActivity(BoardActivity.class, intent).setup();
        idle();
        return board;
    }

    /** The last intent that started the service cls. */
    public static Intent startedService(Class<?> cls) {
        Intent found = null;
        // found is overwritten on every match, so the last matching intent wins, and the result is
        // null if cls was never started; intents with no component are skipped.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Runs the install service on the last intent sent to it, then the broadcasts it sent. */
    public static Intent runInstaller() {
        Intent intent = startedService(EngineInstallService.class);
        // handleIntent runs onHandleIntent on this thread, so the install has finished when it
        // returns; idle then delivers the broadcasts the install posted.
        Robolectric.buildIntentService(EngineInstallService.class, intent).create().handleIntent();
        idle();
        return intent;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap at (x, y) of the view: down, up 20 ms later, then the main looper runs. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up event comes 20 ms later, which is short
        // enough to count as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds (the engine
     * answers from its own process).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Waits at most 30 seconds. Each round sleeps 20 ms of real time and advances the looper's
        // clock by the same 20 ms, so posted delays keep pace with real time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            // Fails with the label instead of looping forever.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
