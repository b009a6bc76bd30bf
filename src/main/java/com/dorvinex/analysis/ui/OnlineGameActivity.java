/*
 * Imports an online chess game from a shared link and hands the result to the board screen as PGN
 * text. onCreate first checks a daily quota for the free package; when the import is allowed it
 * reads the incoming intent and either runs ImportGameTask for a link or forwards inline PGN
 * straight to shareGame. ImportGameTask queries the import service off the main thread, then calls
 * shareGame on success or openUnsupportedLink on failure, but only while the activity is not
 * finishing and the stopped flag, kept by onStart and onStop, is false. When the quota is spent, a
 * confirm dialog offers the pro screen through onPositiveClick or the browser through
 * onNegativeClick.
 */
package com.dorvinex.analysis.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.analysis.MyApplication;
import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.ui.CommonActivity;
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.IndexActionListener;
import com.dorvinex.common.util.AnalyticsConstants;
import com.dorvinex.common.util.SharedPrefsCompat;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import lib.common.res.AnimResources;
import app.resources.StringResources;
import app.chess.util.AppUtils;
import app.chess.util.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineGameActivity extends CommonActivity implements IndexActionListener {

    private static final String TAG = OnlineGameActivity.class.getSimpleName();

    /**
     * Runs the import request on a background thread and routes the outcome back to the activity;
     * it keeps a direct reference to the activity and reads its package, application and lifecycle
     * state.
     */
    static class ImportGameTask extends AsyncTask<String, String, String> {

        /**
         * Name of the JSON field that carries the PGN in the service response, built from
         * pgnExtension.
         */
        private static final String resultKey = new String(OnlineGameActivity.pgnExtension);// "pgn";
        private ProgressDialog progressDialog;

        private OnlineGameActivity activity;

        public ImportGameTask(OnlineGameActivity activity) {
            this.activity = activity;
        }

        /**
         * Joins the extra parameters with '&', so url must already carry a query. importUrlPrefix
         * ends in "url=", which makes the encoded imported link that parameter's value. cu_pid and
         * token are left out when empty, not sent blank.
         */
        private String buildRequestQuery(String url) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("os", 0);
            params.put("pkg", this.activity.getPackageName());
            params.put("appver", AppUtils.getVersionName(this.activity));
            String cuPid = AppUtils.getStoredClientId(this.activity);
            if (!TextUtils.isEmpty(cuPid)) {
                params.put("cu_pid", cuPid);
            }
            String token = StoreUtils.getRegistrationToken(this.activity);
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
            // The signed-in user's id is sent only when a Firebase user exists; otherwise the key
            // is left out of the query.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                params.put(AnalyticsConstants.pidKey, FirebaseAuth.getInstance().getCurrentUser().getUid());
            }
            return url + "&" + HttpHelper.toQueryString(params);
        }

        @Override
        protected String doInBackground(String... params) {
            StoreUtils.logToCrashlytics("OGA dIB");
            // The raw link is kept so onPostExecute can pass it to openUnsupportedLink for the
            // error event and the browser fallback.
            importedUrl = params[0];
            String response = null;
            try {
                // The link is URL-encoded once and appended to importUrlPrefix, then
                // buildRequestQuery adds the app parameters after an '&'.
                String requestUrl = buildRequestQuery(new String(OnlineGameActivity.importUrlPrefix)
                        + URLEncoder.encode(params[0], "UTF-8"));
                String textContent = HttpHelper.fetch(requestUrl);
                if (!TextUtils.isEmpty(textContent)) {
                    JSONObject jsonObject = new JSONObject(textContent);
                    // A JSON null in the field comes back from getString as the text "null", so
                    // that text is treated as no game, the same as a missing key; only a real
                    // value sets response and logs the success event with the link.
                    if (jsonObject.has(resultKey) && jsonObject.get(resultKey) != null &&
                            !"null".equals(jsonObject.getString(resultKey))) {
                        response = jsonObject.getString(resultKey);
                        StoreUtils.trackScreen(new String(OnlineGameActivity.analyticsCategory),
                                new String(OnlineGameActivity.importEventKey),
                                new String(OnlineGameActivity.successEventKey), (MyApplication)
                                        activity.getApplication(), importedUrl);
                    }
                }
            } catch (IOException | JSONException e) {
                // A failed import leaves the result null
            }
            // Null here means the link was not imported, and onPostExecute turns that into the
            // unsupported-link path.
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on the main thread before the background step. Cancelling it
            // only hides it: no cancel listener is set, so the task keeps running and its result
            // is still handled.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(StringResources.importing_game));
            progressDialog.setMessage(activity.getString(StringResources.
                    please_wait_while_i_prepare_the_game));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
         * the value is there when the result is handled.
         */
        private String importedUrl;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            StoreUtils.logToCrashlytics("OGA oPE");
            // The dialog is dismissed only while the activity has not been destroyed, so its
            // window still exists.
            if (activity != null && !activity.isDestroyed() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Navigation happens only while the activity is visible and not already finishing, so
            // a result arriving after onStop is dropped and the screen is left as it is.
            if (activity != null && !activity.isFinishing() && !activity.stopped) {
                if (TextUtils.isEmpty(result)) {
                    activity.openUnsupportedLink(importedUrl);
                } else {
                    activity.shareGame(result);
                }
            }
        }
    }
    private static final char[] limitEventKey = {'l', 'i', 'm', 'i', 't'};
    private static final char[] proButtonEventKey = {'p', 'r', 'o', 'b', 't', 'n'};

    private static final char[] importGameEventKey = {'i', 'm', 'p', 'o', 'r', 't', 'g', 'a', 'm', 'e'};

    @Override
    public void onPositiveClick(int code) {
        // Positive button of the quota dialog: opens ProActivity, logs the limit event with the
        // pro-button label, and closes this screen.
        startActivity(new Intent(OnlineGameActivity.this, ProActivity.class));
        StoreUtils.trackScreen(new String(OnlineGameActivity.analyticsCategory),
                new String(OnlineGameActivity.importEventKey),
                new String(limitEventKey), (MyApplication) getApplication(), new
                        String(proButtonEventKey));
        finish();
    }

    public static final char[] analyticsCategory = {'O', 'n', 'l', 'i', 'n', 'e', 'G', 'a', 'm', 'e', 'A', 'c', 't', 'i', 'v', 'i', 't', 'y'};

    /**
     * True between onStop and the next onStart; ImportGameTask reads it so it does not start
     * another screen while this one is in the background.
     */
    private boolean stopped;

    @Override
    protected void onStart() {
        super.onStart();
        StoreUtils.logToCrashlytics("OGA oS");
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        StoreUtils.logToCrashlytics("OGA oSp");
        stopped = true;
    }

    /**
     * The link to import is appended, URL-encoded, after the trailing "url=".
     */
    public static final char[] importUrlPrefix = {'h', 't', 't', 'p', 's', ':', '/', '/', 'g', 'a', 'm', 'e', 's', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/',
            'a', 'p', 'i', '/', 'i', 'm', 'p', 'o', 'r', 't', 'g', 'a', 'm', 'e', '?', 'u', 'r', 'l', '='};
    private static final char[] importEventKey = {'i', 'm', 'p', 'o', 'r', 't', '_', 'o', 'n', 'l', 'i', 'n', 'e'};
    private static final char[] errorEventKey = {'e', 'r', 'r', 'o', 'r'};

    /**
     * Failure path for imports: shows a toast, finishes, logs the error event with the link, and
     * opens the link in the browser when one is known so the game can still be viewed. finish()
     * only schedules the close, so the steps after it still run.
     */
    void openUnsupportedLink(String link) {
        Toast.makeText(this, StringResources.
                sorry_this_link_is_not_supported, Toast.LENGTH_LONG).show();
        finish();
        StoreUtils.trackScreen(new String(OnlineGameActivity.analyticsCategory),
                new String(OnlineGameActivity.importEventKey),
                new String(OnlineGameActivity.errorEventKey), (MyApplication)
                        getApplication(), link);
        if (link != null) {
            StoreUtils.openInBrowser(this, Uri.parse(link));
        }
    }

    private static final char[] successEventKey = {'s', 'u', 'c', 'c', 'e', 's', 's'};


    /**
     * Not used to find the board: shareGame names BoardActivity's class itself.
     */
    public static final char[] boardActivityClassName = {'c', 'o', 'm', '.', 'p', 'e', 'r', 'e', 'i', 'r', 'a', '.', 'a', 'n', 'a', 'l', 'y', 's', 'i', 's', '.', 'u', 'i', '.', 'B', 'o', 'a', 'r', 'd', 'A', 'c', 't', 'i', 'v', 'i', 't', 'y'};

    /**
     * Sends the PGN to BoardActivity as the text of a SEND intent addressed to that class
     * directly, typed with the chess PGN MIME type. NEW_TASK with CLEAR_TOP reuses an existing
     * board instance by clearing the activities above it. The transition must follow
     * startActivity, and finish then removes this screen from the back stack.
     */
    private void shareGame(String game) {
        Intent boardIntent = new Intent(Intent.ACTION_SEND);
        boardIntent.setComponent(new ComponentName(this, BoardActivity.class));
        boardIntent.setType(new String(OnlineGameActivity.pgnMimeType));
        boardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        boardIntent.putExtra(Intent.EXTRA_TEXT, game);
        startActivity(boardIntent);
        applySlideTransition();
        finish();
    }

    public static final char[] pgnMimeType = {'a', 'p', 'p', 'l', 'i', 'c', 'a', 't', 'i', 'o', 'n', '/', 'x', '-', 'c', 'h', 'e', 's', 's', '-', 'p', 'g', 'n'};
    public static final char[] pgnExtension = {'p', 'g', 'n'};
    private static final char[] dateFormatPattern = {'d', 'd', 'M', 'M', 'y', 'y', 'y', 'y'};

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up through Fabric, with its core explicitly enabled, before the first
        // logToCrashlytics call in this activity.
        CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
        coreBuilder.disabled(false);
        CrashlyticsCore core = coreBuilder.build();
        Kit[] kits = new Kit[1];
        Crashlytics.Builder crashlyticsBuilder = new Crashlytics.Builder();
        crashlyticsBuilder.core(core);
        kits[0] = crashlyticsBuilder.build();
        Fabric.with(this, kits);
        StoreUtils.logToCrashlytics("OGA oC");
        StoreUtils.trackActivityScreen(this, "OnlineGameActivity",
                OnlineGameActivity.class);
        // When the package is limited, a true result has already used up one of the day's imports.
        boolean importAllowed = isImportAllowed();
        if (importAllowed) {
            if (getIntent() != null) {
                PgnGameUtil.IncomingExtras incomingExtras = PgnGameUtil.parseIncomingExtras(this, getIntent());
                // If the extras can't be parsed, onCreate does nothing further.
                if (incomingExtras != null) {
                    StoreUtils.logToCrashlytics("OGA oC " + incomingExtras);
                    String link = incomingExtras.filename;// Used as import URL
                    String pgn = incomingExtras.pgnOrFen;
                    // A non-empty link wins: the import runs on the thread pool executor so it
                    // doesn't wait behind other AsyncTasks on the default serial executor. Inline
                    // PGN skips the network entirely. With neither, the unsupported-link path
                    // shows its toast and finishes the screen.
                    if (!TextUtils.isEmpty(link)) {
                        new ImportGameTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{link});
                    } else if (pgn != null) {
                        shareGame(pgn);
                    } else {
                        openUnsupportedLink(link);
                    }
                }
            } else {
                openUnsupportedLink(null);
            }
        } else {
            // Over the quota, a dialog offers the pro version or opening the link in the browser,
            // and the answer comes back through onPositiveClick or onNegativeClick. Two events are
            // logged: the limit being hit and the pro-only feature.
            ConfirmDialogFragment newInstance = ConfirmDialogFragment.
                    newInstance(this, StringResources.go_pro,
                            getString(StringResources.import_online_limit_reached),
                            StringResources.freevspro, StringResources.open_in_browser, 1);
            newInstance.show(getSupportFragmentManager(), "iogdl");
            StoreUtils.trackScreen(new String(OnlineGameActivity.analyticsCategory),
                    new String(OnlineGameActivity.importEventKey),
                    new String(limitEventKey), (MyApplication) getApplication(),
                    null);

            StoreUtils.trackScreen(new String(OnlineGameActivity.analyticsCategory),
                    "ProOnly",
                    new String(importGameEventKey),
                    (MyApplication) getApplication(), null);
        }
    }

    /**
     * Only the free package is limited; for any other package this returns true. The count lives
     * in preference "iog_ct" as the ddMMyyyy date, a dash, and the number of imports that day.
     * Each allowed call writes the new count, and a refused call writes nothing.
     */
    private boolean isImportAllowed() {
        boolean freeApp = StoreUtils.isInAppPackage(this);
        if (freeApp) {
            SharedPreferences preferences = PreferenceManager.
                    getDefaultSharedPreferences(this);
            SimpleDateFormat dateFormat = new SimpleDateFormat(new String(dateFormatPattern));
            Calendar calendar = Calendar.getInstance();
            String currentDate = dateFormat.format(calendar.getTime());
            String oldValue = preferences.getString("iog_ct", null);// Import Online game count
            int oldCount = 0;
            if (oldValue != null) {
                int indexOf = oldValue.indexOf('-');
                // A dash after at least one character is required; a stored value without one
                // counts as zero.
                if (indexOf > 0) {
                    // If the stored date is not today the prefix check fails and the count
                    // restarts at zero. Example: "<today>-2" gives oldCount 2 and count 3, which
                    // exceeds COUNT_LIMIT 2 and returns false; "<an earlier day>-2" gives count 1,
                    // which is saved. So two imports are allowed per day.
                    if (oldValue.startsWith(currentDate)) {
                        String count = oldValue.substring(indexOf + 1);
                        oldCount = Integer.parseInt(count);
                    }
                }
            }
            int count = oldCount + 1;
            final int COUNT_LIMIT = 2;
            if (count > COUNT_LIMIT) {
                return false;
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("iog_ct", currentDate + "-" + count);
            SharedPrefsCompat.applyPreferences(editor);
        }
        return true;
    }

    /**
     * Must be called right after startActivity or finish to replace the default animation.
     */
    private void applySlideTransition() {
        overridePendingTransition(AnimResources.right_slide_in,
                AnimResources.fade_out);
    }

    @Override
    public void onNegativeClick(int type) {
        // Re-parses the launching intent because the link is not kept in a field; the link opens
        // in the browser only when it is non-empty.
        PgnGameUtil.IncomingExtras incomingExtras = PgnGameUtil.parseIncomingExtras(this, getIntent());
        if (incomingExtras != null) {
            String link = incomingExtras.filename;
            if (!TextUtils.isEmpty(link)) {
                StoreUtils.openInBrowser(this, Uri.parse(link));
            }
        }
        // The screen stays for one second, then FinishActivityRunnable is posted to a Handler
        // bound to the calling thread's looper.
        final int DELAY_IN_MS = 1000;
        new Handler().postDelayed(new FinishActivityRunnable(this), DELAY_IN_MS);
    }
}
