/*
 * Runs the app end to end under Robolectric, with native graphics on a 360x640 dp xhdpi screen and
 * every network route served by a LocalServer that is started first and stopped in finally. It
 * finds the launcher activity of the manifest by reflection. For eight seconds it then takes turns
 * running the main looper, creating and starting every service the app asked for, and sleeping, so
 * the engine installer and the analysis can make progress. Afterwards it draws the decor view into
 * a bitmap, writes it as a PNG, and prints the board from BaseBoardView's piece array, the four
 * engine lines, and the notation text stripped out of the WebView's HTML.
 */
package com.dorvinex.analysis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvinex.analysis.ui.OnlineGameActivity;
import com.dorvinex.common.ui.ourapps.OurAppsTest;
import com.dorvinex.common.util.ErrorReporter;

import com.dorvinex.common.views.BaseBoardView;

import localserver.AppListRoute;
import localserver.EngineRoute;
import localserver.ErrorLogRoute;
import localserver.GameLinkRoute;
import localserver.ImportRoute;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would, under Robolectric: the application and then the launcher
 * activity of the manifest with its real layout, with the app's servers on the local stand-in.
 * Saves a picture of the screen to target/screen.png and prints the position and the notation.
 * Not part of the test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // the routes found by their address before those found by the request's shape
        LocalServer server = LocalServer.start(new ImportRoute(new String(OnlineGameActivity.importUrlPrefix)),
                new ErrorLogRoute(ErrorReporter.reportUrlFormat), new AppListRoute(OurAppsTest.listAddress()),
                new EngineRoute(), new GameLinkRoute());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the analysis service the board binds, as Android would hand it over
            EngineTests.bindableAnalysisService();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Class.forName on the launcher component's name works whatever activity the manifest
            // launches; asSubclass throws at once if that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
            // the services the app starts (the engine installer), then a few seconds of analysis
            for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // Robolectric only records startService calls, so each recorded intent is drained
                // here and run through create and startCommand.
                for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                    Class<? extends Service> service = Class.forName(started.getComponent().getClassName())
                            .asSubclass(Service.class);
                    // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
                    Robolectric.buildService(service, started).create().startCommand(0, 1);
                }
                Thread.sleep(250);
            }

            View root = activity.getWindow().getDecorView();
            // setup() has already laid out the decor view, so its size gives the bitmap's size; at
            // xhdpi a 360 dp width is 720 pixels.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/screen.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Started " + app.getClass().getName() + " and " + screen.getName());
            System.out.println("Screen: " + file.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            System.out.println("Title: " + activity.getTitle());
            System.out.println("Board:");
            System.out.print(boardText(find(root, BaseBoardView.class)));
            // Only the first line is checked for null, so the layout is taken to have all four
            // engine lines or none of them.
            TextView[] lines = {find(root, R.id.engineLine0), find(root, R.id.engineLine1),
                    find(root, R.id.engineLine2), find(root, R.id.engineLine3)};
            if (lines[0] != null) {
                System.out.println("Engine: " + lines[0].getText() + " | " + lines[1].getText() + " | "
                        + lines[2].getText() + " | " + lines[3].getText());
            }
            WebView notation = find(root, WebView.class);
            String page = shadowOf(notation).getLastLoadDataWithBaseURL().data;
            // Keeps the text from <body> on, turns tags and &nbsp; into spaces and collapses runs
            // of white space: <body><b>1.</b>&nbsp;e4 becomes 1. e4.
            String moves = page.substring(page.indexOf("<body>")).replaceAll("<[^>]*>", " ")
                    .replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
            System.out.println("Notation: " + (moves.isEmpty() ? "(no moves)" : moves));
        } finally {
            server.stop();
        }
    }

    /** The board as shown, a line per row from the top, in FEN letters and dots. */
    private static String boardText(BaseBoardView board) {
        // Indices 1 to 6 map to P, N, B, R, Q, K; index 0 is never reached, because an empty
        // square is handled first.
        String letters = " PNBRQK";
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < 8; row++) {
            text.append("  ");
            for (int col = 0; col < 8; col++) {
                // Row 0 is the top row as drawn, so board[0..7] is the first line printed.
                int piece = board.board[row * 8 + col];
                char c = piece == 0 ? '.' : letters.charAt(piece % 10);
                // The tens digit of a piece code gives its colour and the units digit its kind: 14
                // prints R, and 24 prints r.
                text.append(piece / 10 == 2 ? Character.toLowerCase(c) : c).append(' ');
            }
            text.append('\n');
        }
        return text.toString();
    }

    private static TextView find(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    /**
     * A depth-first search that returns the first view of the type in child order, including the
     * root itself; it returns null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
