/*
 * Background job that posts the intent's "logs" extra to the address from
 * ErrorReporter.buildReportUrl. An IOException is only printed, and the post is not repeated.
 */
package com.dorvinex.common.util;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import app.chess.util.HttpHelper;

import java.io.IOException;

public class LogIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        String logAppErrorAddress = ErrorReporter.buildReportUrl(getApplicationContext());

        String body = intent.getStringExtra("logs");
        try {
            HttpHelper.post(logAppErrorAddress, body);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
