/*
 * Downloads, unpacks and registers chess engine binaries, and checks a remote engine config for a
 * newer version. onHandleIntent sends an install intent to installEngine; that method downloads a
 * zip with downloadFile, unpacks it with unzipEngine, marks the file executable and records it
 * through registerEngine. A check intent goes to checkForUpdate, which compares the server's
 * last-modified time and the config's "v" number with stored values, then installs through
 * storeConfig when the version differs. Progress and failure go out as local broadcasts whose
 * status codes run 1 to 4. State is shared through default SharedPreferences, the engine database
 * and the static lists on BoardController.
 */
package com.dorvinex.analysis.engine;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvinex.analysis.BoardController;
import com.dorvinex.analysis.EngineInfo;
import com.dorvinex.analysis.database.EngineDatabaseHelper;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.util.SharedPrefsCompat;

import app.chess.util.HttpHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All work runs on the IntentService worker thread, one intent at a time, so the download, unzip
 * and database writes block nothing else but also never run in parallel.
 */
public class EngineInstallService extends IntentService {

    /**
     * Char arrays are turned into Strings only at the point of use. The same action string also
     * serves as the broadcast action in broadcastStatus, so listeners register for this one value.
     */
    public static final char[] installAction = {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '.', 'a',
            'n', 'a', 'l', 'y', 's', 'i', 's', '.', 'e', 'n', 'g', 'i', 'n', 'e', 'i', 'n', 's', 't', 'a', 'l', 'l'};
    public static final char[] checkAction = {'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '.', 'a',
            'n', 'a', 'l', 'y', 's', 'i', 's', '.', 'e', 'n', 'g', 'i', 'n', 'e',
            'v', 'e', 'r', 'c', 'h', 'e', 'c', 'k'};

    /**
     * Joined after StoreUtils.storageBaseChars to form both the config URL and the engine zip
     * URLs.
     */
    public static final char[] enginesDirName = {'e', 'n', 'g', 'i', 'n', 'e', 's', '/'};//engines
    public static final char[] configFileName = {'c', 'o', 'n', 'f', 'i', 'g', '.', 'j', 's', 'o', 'n'};//config.json
    private final static char[] zipSuffix = {'.', 'z', 'i', 'p'};

    public EngineInstallService() {
        // IntentService uses this name for its worker thread.
        super(EngineInstallService.class.getSimpleName());
    }

    private void checkForUpdate(Intent intent) {
        long engineConfigFormatTime = intent.getLongExtra("ecft", -1);
        String engineConfigFormat = intent.getStringExtra("ecf");
        String urlString = new String(StoreUtils.storageBaseChars) + new String(enginesDirName) + new String(configFileName);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            long time = HttpHelper.getLastModified(urlString);
            // The stored default of -1 makes the first check always fetch. If the server gives 0
            // for an unknown time, 0 > -1 still fetches, but the time > 0 guards below keep 0 from
            // being saved.
            if (time > prefs.getLong("i_e_cf_fmt", -1l)) {
                String config = fetchConfig(urlString);
                // hasVersionChanged also returns true when either config is null, so the config !=
                // null test below is what stops a failed fetch from installing.
                boolean engineUpdateAvailable = hasVersionChanged(engineConfigFormat, config);
                long currentTimeMillis = System.currentTimeMillis();
                if (config != null && engineUpdateAvailable) {
                    // got new config so download and install engine
                    storeConfig(prefs, config, currentTimeMillis);
                } else {
                    // The "eef" extra turns off the status 4 broadcast that a no-update result
                    // would otherwise send.
                    if (!intent.getBooleanExtra("eef", false)) {
                        broadcastStatus(4, "");
                    }
                    if (time > 0) {
                        saveConfigTime(currentTimeMillis);
                    }
                }
                if (time > 0) {
                    saveCachedVersion(time);
                }
            } else {
                saveConfigTime(System.currentTimeMillis());
            }
        } catch (IOException e) {
        }
    }

    /**
     * Keeps the server's last-modified time so the next check only fetches when the file on the
     * server is newer.
     */
    protected void saveCachedVersion(long lastModified) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("i_e_cf_fmt", lastModified);
        SharedPrefsCompat.applyPreferences(edit);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        StoreUtils.logToCrashlytics("EIS oHI intent " + intent);
        String action = intent.getAction();
        // Any action other than install or check is ignored.
        if (new String(installAction).equals(action)) {
            String engineName = intent.getStringExtra("engineid");
            String name = intent.getStringExtra("displayname");
            String url = intent.getStringExtra("filename");
            int enginePos = intent.getIntExtra("enginepos", -1);
            // The pending-upgrade flag is passed on so installEngine can clear it once the install
            // succeeds.
            boolean nnue6beu = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("6beu", false);

            installEngine(engineName, name, url, enginePos, nnue6beu);
        } else if (new String(checkAction).equals(action)) {
            checkForUpdate(intent);
        }
    }

    /**
     * Returns the last entry written or created inside path, or null if the zip cannot be read.
     * With more than one entry, only the final one comes back to the caller.
     */
    private static File unzipEngine(String path, String zipFilePath) {
        File file;
        File output = new File(path);
        if (!output.exists()) {
            output.mkdirs();
        }
        file = null;
        try (FileInputStream fis = new FileInputStream(zipFilePath);
             ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry ze = zis.getNextEntry();

            byte[] buffer = new byte[2048];
            while (ze != null) {

                String fileName = ze.getName();
                // Drops the first folder level, so "pkg/engine" becomes "engine". A name that
                // starts with "/" (ix == 0) is kept as it is.
                int ix = fileName.indexOf("/");
                if (ix > 0) {
                    fileName = fileName.substring(ix + 1);
                }

                File entryFile = new File(path + File.separator + fileName);
                // Entries that would resolve outside the target folder, such as "pkg/../../x", are
                // skipped and not written.
                if (!isInsideDirectory(output, entryFile)) {
                    ze = zis.getNextEntry();
                    continue;
                }
                file = entryFile;
                // An old copy is deleted first so a new engine binary fully replaces it.
                if (file.exists()) {
                    file.delete();
                }

                if (!ze.isDirectory()) {
                    try (FileOutputStream fos = new FileOutputStream(
                            file)) {
                        int len;
                        // Reads only the current entry. zis.read returns -1 at the end of each
                        // entry.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                } else {
                    File dir = new File(file.getAbsolutePath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                }
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
        } catch (IOException e) {
            // a broken or cut download installs nothing
            file = null;
        }
        return file;
    }

    /**
     * The added separator stops a sibling such as "/data/files2" from passing as inside
     * "/data/files". Canonical paths resolve ".." and links before the compare.
     */
    private static boolean isInsideDirectory(File dir, File candidate) throws IOException {
        String base = dir.getCanonicalPath();
        String target = candidate.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Only the first engine in the "e" array is used. It is installed into slot 0, and the config
     * and time are saved after the install call. Since installEngine reports failure only by
     * broadcast, they are saved either way. A missing key throws JSONException and nothing is
     * saved.
     */
    protected void storeConfig(SharedPreferences prefs, String config, long currentTimeMillis) {
        try {
            JSONArray engines = new JSONObject(config).getJSONArray("e");
            if (engines != null && engines.length() > 0) {
                JSONObject engine = engines.getJSONObject(0);
                String id = engine.getString("i");
                String engineDisplayName = engine.getString("n");
                String filePath;
                // On API 16 and later the "p" path is used, and on older devices "np".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    filePath = engine.getString("p");
                } else {
                    filePath = engine.getString("np");
                }

                installEngine(id, engineDisplayName, filePath, 0, false);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("i_e_cf", config);
                editor.putLong("i_e_cf_t", currentTimeMillis);
                int sepIndex = engineDisplayName.indexOf(' ');
                String engineShortDisplayName = engineDisplayName.substring(sepIndex + 1);
                editor.putString("e0nm", filePath);
                SharedPrefsCompat.applyPreferences(editor);
            }
        } catch (JSONException e) {
        }
    }

    protected void saveConfigTime(long currentTimeMillis) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("i_e_cf_t", currentTimeMillis);
        SharedPrefsCompat.applyPreferences(editor);
    }

    /**
     * Returns false only when both configs parse and their "v" values match. For example, old v=3
     * and new v=3 give false, new v=4 gives true, and a null or unparsable config gives true.
     */
    protected boolean hasVersionChanged(String oldConfig, String newConfig) {
        boolean engineUpdateAvailable = true;
        if (oldConfig != null && newConfig != null) {
            try {
                JSONObject oldConfigObject = new JSONObject(oldConfig);
                JSONObject newConfigObject = new JSONObject(newConfig);
                int oldVersion = oldConfigObject.getInt("v");
                int newVersion = newConfigObject.getInt("v");
                if (newVersion == oldVersion) {
                    engineUpdateAvailable = false;
                }
            } catch (JSONException e) {
            }
        }
        return engineUpdateAvailable;
    }

    protected String fetchConfig(String urlString) throws IOException {
        return HttpHelper.fetchText(urlString);
    }

    /**
     * Builds base + engines folder + engineId/abi/filename + zip suffix. For example, id "sf", abi
     * "arm64-v8a" and file "sf15" give ".../sf/arm64-v8a/sf15" with the suffix added. Broadcasts 1
     * before the download, 2 before unzipping, 3 after registering and 4 on any failure.
     */
    protected void installEngine(String engineId, String enginename, String filename,
                                 int enginePos, boolean nnueUpgrade) {
        String abiFolder = StoreUtils.getSupportedAbi();

        broadcastStatus(1, enginename);
        String urlString = new String(StoreUtils.storageBaseChars) + new String(enginesDirName) + engineId + File.separator + abiFolder + File.separator + filename + new String(zipSuffix);
        File downloadedFile = downloadFile(urlString, getFilesDir());
        if (downloadedFile != null) {
            broadcastStatus(2, enginename);
            File preparedFile = unzipEngine(getFilesDir().getAbsolutePath(), downloadedFile.getAbsolutePath());
            if (preparedFile != null) {
                try {
                    // If this throws, registerEngine is never reached and the engine stays
                    // unrecorded.
                    StoreUtils.makeFileExecutable(preparedFile);
                    registerEngine(enginename, filename, preparedFile.getAbsolutePath(), enginePos);
                    broadcastStatus(3, enginename);
                    if (nnueUpgrade) {//clear pending upgrade setting
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("6beu");
                        SharedPrefsCompat.applyPreferences(editor);
                    }
                } catch (IOException ex) {
                    broadcastStatus(4, enginename);
                }
            } else {
                broadcastStatus(4, enginename);
            }
            // The downloaded zip is removed whether unpacking worked or not. The unpacked files
            // stay.
            downloadedFile.delete();
        } else {
            broadcastStatus(4, enginename);
        }
    }

    /**
     * Loads the engine list from the database when BoardController has not loaded it yet. A
     * non-negative enginePos updates that entry and must be below the list size. A negative one
     * appends a new entry that holds the full path. The whole list is then written back.
     */
    public void registerEngine(String enginename, String engineFile, String filePath, int enginePos) {
        if (BoardController.engineInfos == null) {
            SQLiteOpenHelper dbHelper = new EngineDatabaseHelper(this);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            BoardController.engineInfos = EngineDatabaseHelper.readEngines(db);
            dbHelper.close();
            if (db != null) {
                db.close();
            }
        }
        List<EngineInfo> engines = BoardController.engineInfos;
        EngineInfo engineInfo;
        if (enginePos >= 0) {
            engineInfo = engines.get(enginePos);
            engineInfo.isDownloaded = 1;
            engineInfo.engineDisplayName = enginename;
            engineInfo.engineFileName = engineFile;
        } else {
            engineInfo = new EngineInfo(enginename, filePath, 1, 1, 1);
            engines.add(engineInfo);
        }
        if (enginePos >= 0) {
            BoardController.engineInfos.set(enginePos, engineInfo);
        }
        // Without a board screen in this process no engine is running yet.
        List<Integer> activeEngineIndices = BoardController.activeEngineIndices;
        // activeEngineIndices maps running slot i to an engine list index, so
        // BoardController.engines[i] is the analysis running that engine. It is pointed at the new
        // name and file so it uses the new binary.
        for (int i = 0; activeEngineIndices != null && i < activeEngineIndices.size(); i++) {
            int ei = activeEngineIndices.get(i);
            if (ei == enginePos) {
                UciAnalysis uciAnalysis = BoardController.engines[i];
                uciAnalysis.engineName = enginename;
                uciAnalysis.enginePath = new File(filePath);
            }
        }
        SQLiteOpenHelper dbHelper = new EngineDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        EngineDatabaseHelper.saveEngines(engines, db);
    }

    /**
     * Status codes: 1 is download started, 2 is downloaded and unpacking, 3 is installed, and 4 is
     * failed or no update.
     */
    public void broadcastStatus(int status, String name) {
        Intent intent = new Intent(new String(installAction));
        intent.putExtra("status", status);
        intent.putExtra("displayname", name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Saves the response under the URL's last path segment inside directory and returns that File,
     * or null on any URL or I/O error.
     */
    public static File downloadFile(String url, File directory) {

        // Initialize the File Name
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(directory + File.separator + fileName);

        FileOutputStream fileOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            // Spaces are encoded only in the request. The local file name keeps them.
            URL websiteUrl = new URL(url.replaceAll(" ", "%20"));
            URLConnection urlConnection = websiteUrl.openConnection();
            String cacheControlFlag = "no-cache,max-age=0";
            // These headers ask caches for a fresh copy so a new engine build is not served stale.
            urlConnection.addRequestProperty("Cache-Control", cacheControlFlag);
            String pragmaFlag = "no-cache";
            urlConnection.addRequestProperty("Pragma", pragmaFlag);
            // Get the input stream from the urlConnection
            bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
            fileOutputStream = new FileOutputStream(file);
            // Wrap the output stream
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024);
            byte[] data = new byte[1024];
            int read;

            // Loops until read returns -1. A read of 0 bytes writes nothing and continues.
            while ((read = bufferedInputStream.read(data, 0, data.length)) >= 0) {
                bufferedOutputStream.write(data, 0, read);
            }

            // Flushing here pushes the buffered bytes to the file before the streams are closed in
            // finally.
            bufferedOutputStream.flush();

        } catch (MalformedURLException exc) {
            return null;
        } catch (IOException exc) {
            return null;
        } finally {
            try {
                // Close all the Input / Output streams
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }
}
