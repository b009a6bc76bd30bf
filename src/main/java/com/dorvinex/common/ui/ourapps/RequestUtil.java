package com.dorvinex.common.ui.ourapps;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

public class RequestUtil {
    public static <T> void addToQueue(Request<T> req, Context context) {
        // Allows one retry after the first attempt times out at 60 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(60 * 1000 // 60 seconds
                , 1  // max retries
                , 1f) // backoff multiplier
        );

        Volley.newRequestQueue(context).add(req);
    }
}
