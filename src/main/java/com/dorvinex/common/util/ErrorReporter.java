/*
 * Fills a fixed report-URL template with the app's package name and device info, and emails a text
 * report to the administrator through AppUtils. One shared instance, created on first use, holds
 * the message buffer that sendReport passes on. buildReportUrl is static and needs no instance.
 */
package com.dorvinex.common.util;

import android.content.Context;

import app.chess.util.AppUtils;

import java.net.URLEncoder;

public class ErrorReporter implements AnalysisListener {

    private static final char[] urlTemplateChars = "https://reports.example/api/logerror?pkg=%s&device=%s".toCharArray();
    public static final String reportUrlFormat = new String(urlTemplateChars);

    private static final String tag = ErrorReporter.class.getSimpleName();
    private static ErrorReporter instance;

    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    private ErrorReporter() {

    }

    public static String buildReportUrl(Context context) {
        String deviceInfo = URLEncoder.encode(AppUtils.getDeviceInfo(context));
        // The package name fills the first %s and the URL-encoded device info fills the second, in
        // that order.
        return String.format(reportUrlFormat, new Object[]{context.getPackageName(), deviceInfo});
    }

    StringBuilder message = new StringBuilder();

    public void sendReport(Context context, String subject) {
        AppUtils.emailAdmin(context, subject, message.toString());
    }

}
