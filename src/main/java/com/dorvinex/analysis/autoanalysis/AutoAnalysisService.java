/*
 * Foreground Android service that runs one automatic analysis of PgnGameUtil.currentGame through
 * AutoAnalysisController and reports on it with notification 12, toasts, local broadcasts and
 * messages to BoardActivity.uiHandler. onCreate registers a battery-low receiver, holds a partial
 * wake lock and creates two notification channels; onStartCommand either stops the run or, when
 * none is running, builds the controller with this service passed in and goes foreground. onStart
 * starts the analysis from the saved extras, progress and board changes update the notice and the
 * board, and onComplete stops the service, whose onDestroy posts the final notice and releases the
 * lock and receiver. The static running flag marks an active run for the whole process.
 */
package com.dorvinex.analysis.autoanalysis;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import app.chess.util.AppUtils;
import app.resources.ArrayResources;
import app.resources.DrawableResources;
import app.resources.RawResources;
import app.resources.StringResources;

import chess.game.Engine;

import galtetix.move.Move;
import galtetix.position.Position;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineInfo;
import com.dorvinex.analysis.MyApplication;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.analysis.ui.BoardActivity;
import com.dorvinex.common.controller.PgnGameUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AutoAnalysisService extends Service implements AutoAnalysisEvents.Listener {
    private static final String TAG = "AutoAnalysisService";
    /**
     * Set when a run starts and cleared in onDestroy; while it is set, further start commands with
     * extras are ignored.
     */
    public static boolean running;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private PowerManager.WakeLock wakeLock;
    private BatteryReceiver batteryReceiver;
    /**
     * Extras of the latest start command, read later by onStart; a stop command overwrites them
     * too.
     */
    private Bundle extras;
    private AutoAnalysisController controller;

    @Override
    public void onCreate() {
        // Registered here and unregistered in onDestroy.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, ifilter);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getPackageName());
        // Acquired without a timeout and released only in onDestroy.
        wakeLock.acquire();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The final-notice channel gets the sound resource when sound is on, or -1; the start
        // channel below gets 0.
        int sound = isSoundEnabled() ? RawResources.dingling_mod : -1;
        AppUtils.createChannel(getApplicationContext(), sound, StringResources.auto_analysis,
                StringResources.channel_description_auto_analysis, "com.dorvinex.analysis.auto_analysis");
        // Channel for the start notification
        AppUtils.createChannel(getApplicationContext(), 0, StringResources.auto_analysis,
                StringResources.channel_description_auto_analysis, "com.dorvinex.analysis.auto_analysis_start");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the presence of the extra counts; its value is ignored.
        boolean stopped = intent.hasExtra("user_stopped");
        extras = intent.getExtras();
        StoreUtils.logToCrashlytics("AAS oSC userstopped " + stopped + " extras " + extras);
        if (stopped || extras == null || extras.size() == 0) {
            if (controller != null) {
                // Set before stop(), so it is in place when onDestroy runs notifyFinished.
                controller.resultCode = 1;
                controller.stop();
            }
            stopSelf();
            return START_NOT_STICKY;
        } else if (!running) {
            // Engine index defaults to 1 when the extra is missing; the same key is read again in
            // onStart.
            int eidx = extras.getInt("eidx", 1);
            Properties properties = loadComments();
            String averageDepth = getString(StringResources.auto_analysis_average_depth);
            String mateIn = getString(StringResources.mate_in);
            String[] symbols =
                    getResources().getStringArray(ArrayResources.annotation_symbols);
            controller = new AutoAnalysisController(engineFile(eidx), this, properties,
                    averageDepth, mateIn, symbols);
            running = true;
            notificationBuilder = buildNotification(
                    StringResources.auto_analysis_background_msg_running,
                    StringResources.auto_analysis_touch_to_open,
                    DrawableResources.ic_notif_stopped, false, "com.dorvinex.analysis.auto_analysis_start");
            // Every notice in this service uses id 12, so later progress and final notices replace
            // this one.
            startForeground(12, notificationBuilder.build());
            Toast.makeText(this, StringResources.auto_analysis_running_in_background,
                    Toast.LENGTH_LONG).show();
            broadcastRunning(running);
        }
        return START_NOT_STICKY;
    }

    private File engineFile(int eidx) {
        String engineFileName = BoardController.engineInfos.get(eidx).engineFileName;
        File engineFile;
        // Example: a name with a separator such as "/data/x/eng" is used as is, while "eng"
        // becomes eng inside getFilesDir().
        if (engineFileName.contains(File.separator)) {
            // full path to an engine outside the app's files
            engineFile = new File(engineFileName);
        } else {
            File appFilesDir = getFilesDir();
            engineFile = new File(appFilesDir, engineFileName);
        }
        return engineFile;
    }

    private Uri soundUri() {
        String packageName = getPackageName();
        String packagePath = "android.resource://" + packageName + "/";
        Uri soundPath = Uri.parse(packagePath + RawResources.dingling_mod);
        return soundPath;
    }

    private boolean isSoundEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("key_sound", true);
    }

    private Properties loadComments() {
        Properties properties = null;
        // If openRawResource throws NotFoundException the result is null; an IOException during
        // load leaves a Properties that may be empty or partly filled.
        try (InputStream stream = getResources().openRawResource(RawResources.comments)) {
            properties = new Properties();
            properties.load(stream);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder, so clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * notifyFinished reads the controller's resultCode, so it runs before the lock and the
     * receiver are released.
     */
    @Override
    public void onDestroy() {
        running = false;
        broadcastRunning(running);
        // controller is null when no run was ever started, and then no final notice is posted.
        if (controller != null) {
            notifyFinished();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    private void stopAnalysis(int mode) {
        controller.stop();
        if (!BoardController.engineReady) {
            // The game is saved to preferences only when BoardController.engineReady is false.
            PgnGameUtil.savePgnToPrefs(this);
        }
        // stopSelf leads to onDestroy, which calls notifyFinished.
        stopSelf();
    }

    /**
     * Picks the final notice from the controller state: user stop, error, low battery (resultCode
     * 3), or completed. Each outcome has its own tracking label. gameId joins the player names,
     * e.g. white "A" and black "B" give "A-B".
     */
    private void notifyFinished() {
        MyApplication app = (MyApplication) getApplication();
        String gameId = PgnGameUtil.currentGame.getWhiteName()
                + "-" + PgnGameUtil.currentGame.getBlackName();
        // Checked in this order, so a user stop wins over failure, and failure over low battery.
        if (controller.isUserStopped()) {
            notificationManager.cancel(12);
            Toast.makeText(getApplicationContext(),
                    StringResources.auto_analysis_background_msg_stopped, Toast.LENGTH_SHORT).show();
            StoreUtils.trackScreen("AutoAnalysis", "FullAnalysis", "user_stopped", app, gameId);
        } else if (controller.hasFailed()) {
            showNotification(
                    StringResources.auto_analysis_background_msg_stopped,
                    StringResources.auto_analysis_touch_to_open,
                    DrawableResources.ic_notif_stopped, true);
            Toast.makeText(getApplicationContext(),
                    StringResources.auto_analysis_background_msg_error, Toast.LENGTH_SHORT).show();
            StoreUtils.trackScreen("AutoAnalysis", "FullAnalysis", "excp_stopped", app, gameId);
        } else if (controller.resultCode == 3) {
            showNotification(
                    StringResources.auto_analysis_background_msg_stopped_low_battery,
                    StringResources.auto_analysis_touch_to_open,
                    DrawableResources.ic_notif_stopped, true);
            Toast.makeText(getApplicationContext(),
                    StringResources.auto_analysis_background_msg_stopped_low_battery,
                    Toast.LENGTH_LONG).show();
            StoreUtils.trackScreen("AutoAnalysis", "FullAnalysis", "lowbatt_stopped", app, gameId);
        } else {
            // When BoardController.engineReady is set the progress notice is cancelled instead of
            // replaced by a completed notice; the toast is shown either way.
            if (!BoardController.engineReady) {
                showNotification(
                        StringResources.auto_analysis_background_msg_completed,
                        StringResources.auto_analysis_touch_to_open,
                        DrawableResources.ic_notif_stopped, true);
            } else {
                notificationManager.cancel(12);
            }
            Toast.makeText(getApplicationContext(),
                    StringResources.auto_analysis_background_msg_completed,
                    Toast.LENGTH_SHORT).show();
            StoreUtils.trackScreen("AutoAnalysis", "FullAnalysis", "complete", app, gameId);
        }
    }

    private boolean isBoardOpen() {
        // All three must be set for a board update to be sent.
        return BoardActivity.instance != null
                && BoardActivity.uiHandler != null
                && BoardController.engineReady;
    }

    @Override
    public void onProgress(int total, int progress) {
        updateProgress(total, progress);
    }

    @Override
    public void onComplete(int mode) {
        StoreUtils.logToCrashlytics("AAS oAC " + mode);
        // Clears the bar on the stored builder, so a later build from it has no progress.
        notificationBuilder.setProgress(0, 0, false);
        notificationManager.cancel(12);
        stopAnalysis(mode);
        if (BoardActivity.instance != null && BoardActivity.uiHandler != null) {
            // Message 5 is sent only when both the activity instance and its handler are set.
            BoardActivity.uiHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Sends message 18 with the FEN as its object. arg1 and arg2 carry the last move's
     * coordinates, or -1 each when there is no such move or lastMove.isNullMove() holds.
     */
    private void sendBoardUpdate(Engine game) {
        if (isBoardOpen()) {
            Position position = game.getPosition();
            String fen = position.toFen();
            Message msg = Message.obtain(BoardActivity.uiHandler, 18, fen);
            // sending last move "square coordinates" to be highlighted
            Move lastMove = position.getLastMove();
            int x = -1;
            int y = -1;
            if (lastMove != null && !lastMove.isNullMove()) {
                int toSquare = lastMove.getTo();
                // coords is read as [x, y]; BoardController.reversed is passed so the pair follows
                // that flag.
                int[] coords = PgnGameUtil.squareToCoords(toSquare, BoardController.reversed);
                x = coords[0];
                y = coords[1];
            }
            msg.arg1 = x;
            msg.arg2 = y;
            BoardActivity.uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onBoardUpdate(Engine game) {
        sendBoardUpdate(game);
    }

    @Override
    public void onStart() {
        int sec = extras.getInt("sec");
        // Seconds to milliseconds: sec 5 gives movetime 5000 and searchMode "movetime 5000"; a
        // missing sec gives 0.
        int movetime = sec * 1000;
        boolean withComments = extras.getBoolean("withcomm", false);
        BoardController.searchMode = "movetime " + String.valueOf(movetime);
        EngineInfo engineInfo;
        File bookFile;
        int threads = extras.getInt("threads", 1);
        // Defaults are 1 thread and a hash of -1 when the extras lack them; both go to the
        // controller before the analysis starts.
        int hash = extras.getInt("hash", -1);
        controller.configureEngine(threads, hash);
        int eidx = extras.getInt("eidx", 1);
        engineInfo = BoardController.engineInfos.get(eidx);
        // The book file name is fixed and does not depend on the chosen engine.
        bookFile = new File(getFilesDir(), "komodo.bin");
        controller.analyzeAsync(movetime, withComments, engineInfo.engineDisplayName, bookFile);
    }

    @Override
    public void onFinish() {
    }

    private void updateProgress(int total, int progress) {
        // progress is taken as what is left: total 40 and progress 10 give current 30 and 75%;
        // integer division drops fractions, and total 0 shows 100% without dividing.
        int current = total - progress;
        int percentage = total == 0 ? 100 : (current * 100 / total);
        notificationBuilder.setProgress(total, current, false);
        String notificationMsg = percentage + "% - " + getString(StringResources.auto_analysis_touch_to_open);
        notificationBuilder.setContentText(notificationMsg);
        // Repeated updates of id 12 then alert only the first time.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationManager.notify(12, notificationBuilder.build());
    }

    private void showNotification(int title, int text, int smallIcon, boolean autoCancel) {
        NotificationCompat.Builder notificationBuilder =
                buildNotification(title, text, smallIcon, autoCancel, "com.dorvinex.analysis.auto_analysis");
        notificationManager.notify(12, notificationBuilder.build());
    }

    private NotificationCompat.Builder buildNotification(
            int title, int text, int smallIcon, boolean autoCancel, String channelId) {
        Intent intent = new Intent(this, BoardActivity.class);
        // Request code 0 and no flags: the same intent opening BoardActivity is used for every
        // notice.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setAutoCancel(autoCancel);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setContentTitle(getString(title));
        notificationBuilder.setContentText(getString(text));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Sound is set per notice as well as on the channel, following the key_sound preference.
        if (isSoundEnabled()) {
            notificationBuilder.setSound(soundUri());
        }
        return notificationBuilder;
    }

    private void broadcastRunning(boolean running) {
        // Local broadcast only, carrying is_running, so only receivers inside this app get it.
        Intent intent = new Intent("com.dorvinex.analysis.auto_analysis");
        intent.putExtra("is_running", running);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only for ACTION_BATTERY_LOW, yet abort runs for every
            // intent delivered here; only the log depends on the action.
            if (Intent.ACTION_BATTERY_LOW.equalsIgnoreCase(action)) {
                Log.w(TAG, "Battery is low, stopping analysis");
            }
            StoreUtils.logToCrashlytics("AAS, batt low");
            controller.abort();
        }
    }
}
