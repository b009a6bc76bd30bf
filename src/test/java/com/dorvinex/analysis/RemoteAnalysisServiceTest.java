/*
 * Acts as another app that talks to RemoteAnalysisService over raw Binder transactions. Each call
 * writes the interface token and then its arguments, and checks the reply for an exception. Setup
 * resets the engine statics, serves the engine download from a LocalServer and binds a real
 * AnalysisService, and teardown unbinds it to shut the engines down. Code 1 sets a position with a
 * line count and a search mode, code 2 reads the lines, code 3 pauses and code 4 stops.
 */
package com.dorvinex.analysis;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import localserver.EngineRoute;
import localserver.LocalServer;

import static com.dorvinex.analysis.EngineTests.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Another app binds the remote service, sets a FEN, reads the engine's lines, pauses and stops. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAnalysisServiceTest {
    /**
     * This must match the descriptor that the service's stub enforces, or the transaction is
     * refused.
     */
    private static final String DESCRIPTOR = "com.dorvinex.analysis.IRemoteAnalysis";
    private LocalServer server;
    private ServiceController<AnalysisService> analysis;

    @Before
    public void setUp() throws Exception {
        EngineTests.freshProcess();
        server = LocalServer.start(new EngineRoute());
        analysis = EngineTests.bindableAnalysisService();
    }

    @After
    public void tearDown() {
        analysis.unbind();
        server.stop();
    }

    /** A call as the other app's proxy makes it: interface token, arguments, reply. */
    private static Parcel call(IBinder binder, int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        for (Object arg : args) {
            // Integers are written with writeInt and everything else is cast to String, so only
            // Integer and String arguments work, in the order the interface method declares them.
            if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else {
                data.writeString((String) arg);
            }
        }
        Parcel reply = Parcel.obtain();
        // transact returns false for a code the binder does not handle.
        assertTrue(binder.transact(code, data, reply, 0));
        // The reply is rewound to 0 so that readException can rethrow any exception the service
        // wrote into it.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void analysesAFenForAnotherApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(DESCRIPTOR).setPackage(app.getPackageName());
        ServiceController<RemoteAnalysisService> remote = Robolectric.buildService(RemoteAnalysisService.class, bind).create();
        final IBinder binder = remote.get().onBind(bind);
        EngineTests.idle();
        // no engine yet: the service waits for the installer, then starts the engine
        EngineTests.runInstaller();

        // Asks for two lines with an infinite search; White has king and rook against a lone king.
        call(binder, 1, "8/8/8/8/8/3k4/8/3K2R1 w - - 0 1", 2, "infinite");
        final List<String> lines = new ArrayList<>();
        waitFor("two lines", () -> {
            lines.clear();
            call(binder, 2).readStringList(lines);
            // The second line can exist before it is filled, so it must also be non-empty.
            return lines.size() == 2 && !lines.get(1).isEmpty();
        });
        // "evaluation,mate,moves in SAN": White is a rook up
        assertTrue(Double.parseDouble(lines.get(0).split(",")[0]) > 3);

        // Pausing leaves the engine not searching but not stopped; stopping is checked separately
        // afterwards.
        call(binder, 3);
        assertFalse(BoardController.engines[0].isSearching());
        call(binder, 4);
        assertTrue(BoardController.engines[0].isStopped());
        remote.unbind();
    }
}
