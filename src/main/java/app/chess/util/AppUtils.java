/*
 * Static helpers for the chess app: they build and launch intents (email, sharing, store and web
 * links, an external board screen), read package and device facts, send analytics and crash logs,
 * and do small board and string work such as FEN assembly and castling bit masks. Several methods
 * feed each other. sendErrorReport builds its body from getDeviceInfo, getSupportEmail and
 * getStoredClientId, and openBoardActivity relies on getAppVersionCode returning -1 for a missing
 * package. ensureClientId creates the client id once with randomAlphanumeric, and
 * getStoredClientId reads it back under the same preference key. Two static generators are shared
 * state: a plain Random for randomInt and a SecureRandom for identifiers.
 */
package app.chess.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.ui.ourapps.OurChessAppsActivity;
import com.dorvinex.common.util.FileNameUtil;
import com.dorvinex.common.util.SharedPrefsCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import chess.game.Engine;
import io.fabric.sdk.android.Fabric;

/**
 * Util methods
 */
public class AppUtils {
	/**
	 * Non-cryptographic generator shared by every randomInt call; identifiers use secureRandom
	 * instead.
	 */
	static Random random = new Random();

    public final static char[] amazonMarker = new char[] {'a', 'm', 'a', 'z', 'o', 'n' };
    public final static char[] assetsPathChars = new char[] {'/', 'a', 's', 's', 'e', 't', 's'};
    public static final char[] storeDevUrl = {'h', 't', 't', 'p', 's', ':', '/', '/', 'p', 'l', 'a', 'y', '.', 'g', 'o', 'o',
            'g', 'l', 'e', '.', 'c', 'o', 'm', '/', 's', 't', 'o', 'r', 'e', '/', 'a', 'p', 'p', 's', '/', 'd', 'e', 'v', '?',
            'i', 'd', '=', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    /**
     * Scans SQUARE_NAME as a row-major 8x8 table and returns the row digit followed by the column
     * digit. For example, a match at index 10 gives row 1, column 2, so "12". Returns "" when no
     * entry matches, which means a full miss reads all 64 slots; the array must hold at least that
     * many.
     */
    public static String squareCode(String squareName, String[] SQUARE_NAME) {
        int row = 0;
        int col;
        for (row = 0; row < 8; row++) {
            for (col = 0; col < 8; col++) {
                if(squareName.equals(SQUARE_NAME[row * 8 + col]))
                    return new StringBuffer().append(row).append(col).toString();
            }
        }
        return "";
    }

    public static byte clearBits(byte bitMask, int fromBits) {
        // The byte mask is widened to int before ~, so every high bit is set and only fromBits
        // decides them; the byte cast then drops them. Example: bitMask 8 with fromBits 15 gives
        // 7, so bit 8 is cleared and the others stay.
        return (byte)(~bitMask & fromBits);
    }

    public static boolean hasBits(byte mask, byte castlingRights) {
        // True only when every bit of mask is set in castlingRights, so a multi-bit mask needs all
        // of its bits. A mask of 0 always returns true.
        return (castlingRights & mask) == mask;
    }

    public static void emailAdmin(Context ctx, String subject, String body) {
        try {
            // ACTION_SENDTO with a mailto: URI limits the handlers to apps that compose email, and
            // the recipient comes from a string resource.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + ctx.getString(StringRes.email_admin)));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // NEW_TASK lets this start from a non-Activity context such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(ctx, "Sorry, could not find any app on your device that can compose an email",
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void openUrl(Context ctx, String url) {
        // A null or empty url is silently ignored; anything else goes to openUri, which handles
        // the case of no viewer.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            openUri(ctx, uri);
        }
    }

    public static void logToCrashlytics(String logMessage) {
        // Skips logging when Fabric has not been started, so calls made before crash-reporting
        // setup are dropped rather than sent.
        if (Fabric.isInitialized()) {
            Crashlytics.log(logMessage);
        }
    }

    public static void openOurApps(Context ctx) {
        Intent intent =
                new Intent(ctx, OurChessAppsActivity.class);
        ctx.startActivity(intent);
    }

    public static boolean containsDigit(String s) {
        // matches() must cover the whole string, so the leading and trailing .* let a digit appear
        // anywhere. A null argument throws.
        if (s.matches(".*\\d.*")) {
            return true;
        }
        return false;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    public static void sharePgn(Context ctx, String pgn) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The intent is pinned to the companion package and not wrapped in a try, so
        // ActivityNotFoundException reaches the caller when that app is absent;
        // isCompanionAppInstalled can check this beforehand.
        intent.setPackage(new String(BoardDefaults.COMPANION_PACKAGE));
        intent.setType("application/x-chess-pgn");
        intent.putExtra(Intent.EXTRA_TEXT, pgn);
        ctx.startActivity(intent);
    }

    /**
     * Returns true only on the call that creates and saves the id. Later calls find the stored
     * value and return false without touching Firebase.
     */
    public static boolean ensureClientId(Context ctx) {
        boolean newIdCreated = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String storedId = preferences.getString("cu_pid", null);
        if (storedId == null) {
            // Seven characters drawn from a 62-symbol alphabet by the SecureRandom in
            // randomAlphanumeric.
            String uid = randomAlphanumeric(7);
            preferences.edit().putString("cu_pid", uid).apply();
            // Mirrors the same id into Firebase as a user property so analytics can be joined with
            // the id quoted in error reports.
            FirebaseAnalytics.getInstance(ctx).setUserProperty("cu_pid", uid);
            newIdCreated = true;
        }
        return newIdCreated;
    }

    public static void shareText(Context ctx, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(StringRes.msg_check_game));
        intent.setType("text/plain");
        // The chooser has no title, and the subject comes from the msg_check_game resource.
        ctx.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Any package lookup that throws NameNotFoundException counts as not installed; flags 0 asks
     * for no extra package data.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        boolean packageInstalled = false;
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            packageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            packageInstalled = false;
        }
        return packageInstalled;
    }


    /**
     * Each sqs entry packs colour in the tens digit (2 means black) and a piece index in the units
     * digit, with 0 meaning an empty square. Index r*8+c is walked with r=0 first, so row 0
     * becomes the first FEN rank. Example: an entry of 21 takes PIECE_NAMES[1]'s first letter in
     * lower case.
     */
    public static String toFen(byte[] sqs, String sideToMove, byte castlingRights, String epTargetSq, int fullMoveNum) {
        StringBuffer fenText = new StringBuffer();
        for(int r = 0; r <= 7; r++) {
            int blanks = 0;
            for(int c = 0; c <= 7; c++) {
                int sqCode = (r * 8) + c;
                int pc = sqs[sqCode] % 10;
                if(pc == 0) {
                    // Runs of empty squares are counted and written as one digit just before the
                    // next piece or at the end of the row. For example, empty, empty, piece, then
                    // five empties gives "2X5".
                    ++blanks;
                    continue;
                }
                if(blanks != 0) {
                    fenText.append(blanks);
                    blanks = 0;
                }
                String fenCode = BoardDefaults.PIECE_NAMES[pc].trim();
                if(fenCode.length() > 0) {
                    char fenChar = fenCode.charAt(0);
                    // tens digit 2 marks a black piece
                    if((sqs[sqCode] / 10) == 2)
                        fenChar = Character.toLowerCase(fenChar);
                    fenText.append(fenChar);
                }
            }

            if(blanks != 0) {
                fenText.append(blanks);
            }

            if(r != 7)
                fenText.append('/'); // not last line
        }
        // Only the exact string "White" yields 'w'; any other value, including null, gives 'b'.
        if("White".equals(sideToMove)) {
            fenText.append(' ').append('w').append(' ');
        } else {
            fenText.append(' ').append('b').append(' ');
        }
        // Castling bits map as 8=K, 4=Q, 2=k, 1=q, and output follows that fixed order. For
        // example, rights 10 (8|2) print "Kk", and 0 prints "-".
        if(castlingRights == 0) {
            fenText.append('-');
        } else {
            if(hasBits((byte) 8, castlingRights))
                fenText.append('K');
            if(hasBits((byte) 4, castlingRights))
                fenText.append('Q');
            if(hasBits((byte) 2, castlingRights))
                fenText.append('k');
            if(hasBits((byte) 1, castlingRights))
                fenText.append('q');
        }
        // epTargetSq is inserted verbatim, the halfmove clock is always written as 0, and
        // fullMoveNum closes the string.
        return fenText.append(' ').append(epTargetSq).append(' ').append(0).append(' ').append(fullMoveNum).toString();
    }

    public static byte orBits(byte first, byte second) {
        return (byte)(first | second);
    }

    public static String getStoreUrl(String packageName) {
        // Returns the Amazon web link when isAmazonStore reports true and a market: details link
        // otherwise; packageName is appended without encoding.
        return isAmazonStore() ? "http://www.amazon.com/gp/mas/dl/android?p=" + packageName : "market://details?id=" + packageName;
    }

    public static boolean isLargeScreen(Activity act) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Converts pixels to dp by dividing by density and uses the smaller side, so the result
        // does not depend on orientation. Example: 1200x1920 px at density 2 is 600x960 dp, min
        // 600, which is not above 600, so false.
        int pixs = displaymetrics.widthPixels;
        int pixsh = displaymetrics.heightPixels;
        float density = displaymetrics.density;
        float min = Math.min(pixs / density, pixsh / density);
        if(min > 600)
            return true;
        else
            return false;
    }

    public static boolean isHuawei() {
        // Case-insensitive substring test on the manufacturer string reported by the device.
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    /**
     * Returns null below API 26, where NotificationChannel does not exist; callers must guard the
     * API level or handle null.
     */
    private static NotificationChannel buildNotificationChannel(Context ctx, int notificationSoundRawResId, int nameResId, int descResId, String channelId) {
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String theName = ctx.getString(nameResId);
            String description = ctx.getString(descResId);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Create the channel
            notificationChannel = new NotificationChannel(channelId, theName, importance);
            // A resource id of 0 selects a silent channel. Otherwise the sound URI places the
            // numeric raw resource id after /raw/ in an android.resource URI.
            if (notificationSoundRawResId != 0) {
                Uri attr = Uri.parse("android.resource://" + ctx
                        .getPackageName() + "/raw/" + notificationSoundRawResId);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();
                // Sound and audio attributes must be set before the channel is registered; once
                // created, the system keeps the first sound setting for that channel id.
                notificationChannel.setSound(attr, audioAttributes);
            } else {
                notificationChannel.setSound(null, null); // Silent
            }
            notificationChannel.setDescription(description);
        }
        return notificationChannel;
    }

    public static Uri getStoreUri(String appId) {
        return Uri.parse(getStoreUrl(appId));
    }

    public static boolean isAmazonStore() {
        String installSource = new String(amazonMarker);
        return "google".contains(installSource);
    }

    /**
     * Public pass-through to buildNotificationChannel, so it also yields null below API 26.
     */
    public static  NotificationChannel newNotificationChannel(
            Context ctx, int notificationSoundRawResId, int nameResId, int descResId, String channelId) {
        return buildNotificationChannel(ctx, notificationSoundRawResId, nameResId, descResId, channelId);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Same probe as isPackageInstalled, written with an early return.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {}
        return false;
    }

    public static String getStoredClientId(Context ctx) {
        // Returns null until ensureClientId has stored an id under the same key.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("cu_pid", null);
    }

    // No-op debug log
    public static void logDebug(String msg) {}

    /**
     * Returns null for null input and for any read or class-resolution failure; errors are only
     * printed. The finally block closes both streams whether or not reading succeeded.
     */
    public static Object deserializeObject(byte[] bytes) {
        Object object = null;
        if (bytes != null) {
            long startDt = System.currentTimeMillis();

            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(inputStream);
                object = objectInputStream.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The elapsed time goes to logDebug, which discards it.
            logDebug("time taken toObject "+(System.currentTimeMillis()-startDt));
        }
        return object;
    }


    /**
     * Counts the games in a PGN file by counting lines that start with the White tag
     */
    public static int countGamesInPgn(String filePath) throws IOException {
        logDebug("Count total games, filename " + filePath);
        // An 8 KB buffered stream plus an 8 KB read array; a missing file throws
        // FileNotFoundException to the caller before the try, so there is nothing to close.
        final BufferedInputStream is = new BufferedInputStream(new FileInputStream(filePath), 8192);
        try {
            byte c[] = new byte[8192];
            // The trailing space in "[White " means tags such as "[WhiteElo" are not counted.
            char[] headerBytes = new char[]{'[', 'W', 'h', 'i', 't', 'e', ' '};
            final int headerBytesLen = headerBytes.length;
            int readChars;
            int found = 0;
            char[] currentBytes = new char[headerBytesLen];
            StringBuilder buffer = new StringBuilder();
            while((readChars = is.read(c)) > 0) {
                for(int i = 0;i < readChars; i++) {
                    // Each byte is cast straight to char. That is enough to compare the ASCII
                    // header, but multi-byte text is not decoded.
                    buffer.append((char)c[i]);
                    // A line is tested only when its '\n' arrives, and the buffer is then cleared.
                    // A header on a final line with no newline is not examined.
                    if(c[i] == '\n') {
                        if (buffer.length() >= headerBytesLen) {
                            buffer.getChars(0, headerBytesLen, currentBytes, 0);
                            if (Arrays.equals(headerBytes, currentBytes)) {
                                ++found;
                            }
                        }
                        buffer.delete(0, buffer.length());
                    }
                }
            }
            return found;
        } finally {
            is.close();
        }
    }

    public static boolean isDigitChar(char ch) {
        // Character.isDigit also accepts non-ASCII digits such as Arabic-Indic numerals.
        if(Character.isDigit(ch)) {
            return true;
        }
        return false;
    }

    public static void sendErrorReport(Context ctx, String subject, String msgBody) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // If error.log exists in the external cache directory, it is attached as a file URI
            // stream.
            File errorLog = new File(ctx.getExternalCacheDir()+File.separator+ "error.log");
            if(errorLog.exists()) {
                Uri uri = Uri.fromFile(errorLog);
                intent.setType("vnd.android.cursor.dir/email");
                intent.putExtra(Intent.EXTRA_STREAM,uri);
            }
            String supportEmail = getSupportEmail(ctx);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { supportEmail });
            FirebaseInstanceId fi = FirebaseInstanceId.getInstance();
            // Guards a null instance so the body falls back to an empty id line.
            String fiid = fi != null ? fi.getId(): "";
            // The body starts with two blank lines, leaving room for the user's text above the
            // device info, instance id and "ci:" client id; a non-null msgBody is appended after
            // "ui:".
            String body = "\n\n" + getDeviceInfo(ctx) + "\n" + fiid + "\nci:" + getStoredClientId(ctx);
            if(msgBody != null) {
                body+="\nui: "+msgBody;
            }
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(ctx, "Sorry, could not find any app on your device that can compose an email",
                    Toast.LENGTH_LONG).show();
        }
    }

    public static String getSupportEmail(Context ctx) {
        // Chooses the email_fcadmin resource only when this app's own package equals
        // FC_APP_PACKAGE, otherwise email_admin.
        return ctx.getString(new String(BoardDefaults.FC_APP_PACKAGE).equals(ctx.getPackageName()) ? StringRes.email_fcadmin : StringRes.email_admin);
    }

    public static int getAppVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // -1 is the result for a package that is not installed, which openBoardActivity relies on
        // when it compares versions.
        int appVersionCode = -1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return appVersionCode;
    }

    public static String getDeviceInfo(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active connection, leaving the network part
        // empty.
        NetworkInfo info = cm.getActiveNetworkInfo();
        String network = "";
        if(info != null) {
            network = "network type: "+info.getType()+", sub: "+info.getSubtypeName();
        }
        // Produces "v<versionName>(<versionCode>) Android <sdk>, <model>, <network>". A missing
        // version name appears as "null".
        return "v"+getVersionName(ctx) + "(" + getVersionCode(ctx) + ") Android " + Build.VERSION.SDK_INT + ", "+Build.MODEL+", "+network;
    }

    public static int getVersionCode(Context ctx) {
        return getAppVersionCode(ctx, ctx.getPackageName());
    }

    public static String getVersionName(Context ctx) {
        String versionName = null;
        // A null context gives null instead of throwing.
        if(ctx == null)
            return versionName;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return versionName;
    }

    /**
     * Returns null when writing fails; the object graph must be Serializable. The finally block
     * closes the object stream and then the byte stream.
     */
    public static byte[] serializeObject(Object object) {
        byte[] result = null;
        ObjectOutputStream out = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            out = new ObjectOutputStream(baos);
            out.writeObject(object);
            out.flush();
            result = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isSmallScreen(Activity act) {
        boolean isSmallScreen = false;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Unlike isLargeScreen, this compares raw pixels, not dp, and only in portrait, so
        // landscape is never reported as small.
        if(isPortrait(act) && displaymetrics.widthPixels < 600) {
            isSmallScreen = true;
        }
        return isSmallScreen;
    }

    public static void openUri(Context ctx, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_DOCUMENT together with NEW_TASK opens the target in its own task, so the viewer
            // is not stacked in this app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            ctx.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            // A Toast from the app_not_found resource is shown when no app can view the URI.
            Toast.makeText(ctx, ctx.getString(StringRes.app_not_found), Toast.LENGTH_LONG).show();
        }
    }

    public static int getCurrentYear() {
        final Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    /**
     * Random number between min and max, both inclusive
     */
    public static int randomInt(int min, int max) {
        // nextInt(max - min + 1) yields 0..max-min, then min shifts the range. Example: min 1, max
        // 6 gives nextInt(6), that is 0..5, then 1..6. max must be at least min, or nextInt throws
        // IllegalArgumentException.
        return random.nextInt(max - min + 1) + min;
    }

    public static boolean isPortrait(Context ctx) {
        int orientation = ctx.getResources().getConfiguration().orientation;
        // Square and undefined orientations both count as not portrait.
        return orientation ==  Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Same probe as isPackageInstalled, fixed to the companion package built from
     * BoardDefaults.COMPANION_PACKAGE.
     */
    public static boolean isCompanionAppInstalled(Context ctx) {
        boolean packageInstalled = false;
        try {
            ctx.getPackageManager().getPackageInfo(new String(BoardDefaults.COMPANION_PACKAGE), 0);
            packageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            packageInstalled = false;
        }
        return packageInstalled;
    }

    public static void trackEvent(String screenName, String category, String action, String label, Tracker tracker, Context context) {
        // The Universal Analytics hit is sent only when a tracker is given. The Firebase event
        // below is logged either way, with category as the event name and action as the single key
        // whose value is label.
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
        logAnalyticsEvent(context, category, new String[]{action}, new String[]{label});
    }

    public static void logAnalyticsEvent(Context context, String event, String[] keys, Object[] values) {
        Bundle bundle = new Bundle();
        // keys and values are parallel arrays, so values must be at least as long as keys. Null
        // values, and values that are not String, Boolean or Integer, are skipped, and null keys
        // log the event with an empty bundle.
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                Object value = values[i];
                if (value != null) {
                    String key = keys[i];
                    if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    }
                }
            }
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(event, bundle);
    }

    public static void logScreenView(Activity act, String name, String className){
        FirebaseAnalytics.getInstance(act).setCurrentScreen(act, name, className);
    }

    public static boolean isCsepieEnabled(Context context) {
        // Reads a boolean from the default preferences and returns false until it has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("csepie", false);
    }

    public static void trackScreenView(Tracker mTracker, String screenName) {
        // Unlike trackEvent, mTracker is not null-checked here.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static int pieceValue(char piece) {
        // Returns rank order, not material worth: pawn 1, knight 2, bishop 3, rook 4, queen 5,
        // king 6, with case ignored. Any other character gives -1.
        switch(piece) {
            case 'p':
            case 'P':
                return 1;
            case 'n':
            case 'N':
                return 2;
            case 'b':
            case 'B':
                return 3;
            case 'r':
            case 'R':
                return 4;
            case 'q':
            case 'Q':
                return 5;
            case 'k':
            case 'K':
                return 6;
        }
        return -1;
    }

    public static void openBoardActivity(Context ctx, String fen, boolean flipped, int color) {
        // Prefers the paid analysis package when installed and falls back to the free one. Both
        // version codes are -1 when a package is missing.
        String chessPackage = "com.dorvinex.analysis.paid";
        if(!isPackageInstalled(ctx, chessPackage)) {
            chessPackage = "com.dorvinex.analysis";
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(chessPackage, "com.dorvinex.analysis.ui.BoardActivity"));
        int paidAppVersion = getAppVersionCode(ctx, "com.dorvinex.analysis.paid");
        int freeAppVersion = getAppVersionCode(ctx, "com.dorvinex.analysis");
        // Older targets (both versions below 19) get color 6 replaced by 1.
        if(freeAppVersion < 19 && paidAppVersion < 19 && color == 6) {
            color = 1;
        }
        // KEY_COLOR is sent only when the colour suits the installed versions. Example: free
        // version 30, no paid app, color 8; 30 and -1 are not above 62 and 8 is not below 7, so
        // the extra is left out and the board uses its default.
        if( (freeAppVersion >= 19 || paidAppVersion >= 19 || color != 6)
                && (freeAppVersion > 62 || paidAppVersion > 62 || color < 7) ) {
            intent.putExtra("KEY_COLOR", color);
        }
        intent.putExtra("KEY_FEN", fen);
        intent.putExtra("KEY_FLIPPED", flipped);
        // A missing target component throws ActivityNotFoundException, which is not caught here.
        ctx.startActivity(intent);
    }

    public static String randomAlphanumeric(int count) {
        StringBuilder builder = new StringBuilder(count);
        // 62 symbols, digits then upper then lower case, each chosen uniformly by secureRandom.
        // count 0 returns "".
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < count; i++) {
            builder.append(AB.charAt(secureRandom.nextInt(AB.length())));
        }
        return builder.toString();
    }

    public static void shareTextWithSubject(Context ctx, String text, Engine engine) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The subject is a PGN header line built from the engine's game settings.
        intent.putExtra(Intent.EXTRA_SUBJECT, PgnGameUtil.formatHeader(true, true, false, engine));
        intent.setType("text/plain");
        ctx.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareChooserWithTargets(
            Context ctx,
            String title,
            String shareMessage,
            String allAppsMime,
            String encodedFen,
            String encodedPgn,
            Engine gameSettings) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(Intent.EXTRA_SUBJECT, PgnGameUtil.formatHeader(true, true, false, gameSettings));
        intent.setType("text/plain");
        // Collects every package that already handles plain-text sharing; these show up in the
        // chooser anyway, so they are excluded from the extra targets.
        List<ResolveInfo> rList =
                ctx.getPackageManager().queryIntentActivities(intent, 0);
        List<String> badPackageNames = new ArrayList<>();
        for (int i = 0; i < rList.size(); i++) {
            ResolveInfo r = rList.get(i);
            badPackageNames.add(r.activityInfo.packageName);
        }
        List<Intent> chessAppsList = new ArrayList<>();
        Intent sendIntensApps =
                new Intent("android.intent.action.SEND");
        sendIntensApps.setType(allAppsMime);
        List<ResolveInfo> resInfos =
                ctx.getPackageManager().queryIntentActivities(sendIntensApps, 0);
        for (ResolveInfo info : resInfos) {
            String packageName = info.activityInfo.packageName;
            // Keeps only packages that accept allAppsMime, are absent from the plain-text list and
            // pass isKnownChessPackage. Each one gets its own package-pinned copy of the share
            // intent.
            if(badPackageNames.contains(packageName) || ! isKnownChessPackage(packageName)) {
                continue; // ignore this
            }
            Intent finalIntent = new Intent(intent);
            finalIntent.setPackage(packageName);
            finalIntent.setType(allAppsMime);
            finalIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            chessAppsList.add(finalIntent);
        }

        // The chooser lists the plain-text handlers, and EXTRA_INITIAL_INTENTS places the extra
        // chess targets first.
        Intent openIntent = Intent.createChooser(intent, title);
        // Add the chess app targets to the chooser
        openIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS, chessAppsList.toArray(new Parcelable[]{}));
        ctx.startActivity(openIntent);
    }

    /**
     * Returns true only when packageName exactly equals one of the two listed names.
     */
    private static boolean isKnownChessPackage(String packageName) {
        boolean found = false;
        String[] packagesToExclude = new String[]{
                "chessbase.android.chessdb",
                "org.petero.droidfish"
        };
        for (String name : packagesToExclude) {
            if ( name.equals(packageName) ) {
                found = true;
                break;
            }
        }

        return found;
    }

    public static void createChannel(Context ctx, int notificationSoundRawResId, int nameResId, int descResId, String channelId) {
        // The API guard ensures buildNotificationChannel returns a real channel before it is
        // registered. Registering an existing id again leaves its sound and importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    buildNotificationChannel(ctx, notificationSoundRawResId, nameResId, descResId, channelId);
            NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static boolean isNumeric(String str) {
        try {
            // parseDouble accepts forms such as "1e5", "NaN", "Infinity" and surrounding spaces. A
            // null argument throws NullPointerException, which is not caught.
            Double.parseDouble(str);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public static String stripInvisibleChars(String str) {
        // Removes the byte order mark U+FEFF and the zero-width space U+200B, which are invisible
        // but break string comparison and parsing.
        return str.replace("\uFEFF", "").replace("\u200B", "");
    }

    /**
     * Declared after its first textual use, but static fields are set during class initialisation,
     * before any static method can run.
     */
    private static SecureRandom secureRandom = new SecureRandom();

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Only String, Integer, Long and Boolean are stored. Other types, or null, leave the
        // editor unchanged, yet it is still passed to SharedPrefsCompat.applyPreferences.
        if(value instanceof String)  {
            editor.putString(key, (String)value);
        } else if(value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        } else if(value instanceof Long) {
            editor.putLong(key, (Long)value);
        } else if(value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        }
        SharedPrefsCompat.applyPreferences(editor);
    }

    public static boolean saveScreenshot(Context ctx, Bitmap bitmap, String type) {
        boolean saved = false;
        // The name is "AT_" plus month, day, year and a 12-hour time with seconds, so two saves
        // within the same second share a name.
        String fileName = "AT_"+new SimpleDateFormat("MMddyyyy_hhmmss").format(new Date())+".png";
        try {
            File file = FileNameUtil.saveBitmap(bitmap, ctx, fileName, type);
            saved = true;
            String filePath = file.getAbsolutePath();
            // Reports true once saveBitmap returns. The media scan then runs asynchronously so
            // galleries can find the file, and its outcome does not affect the result.
            MediaScannerConnection.scanFile(ctx, new String[] { filePath }, null, new MediaScanListener());
        } catch(IOException e) {
            saved = false;
        }
        return saved;
    }
}
