package com.dorvinex.common.ui.ourapps;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestUtil {
    /** One queue, and so one set of dispatcher threads, for every request of the process. */
    private static RequestQueue queue;

    public static <T> void addToQueue(Request<T> req, Context context) {
        // Allows one retry after the first attempt times out at 60 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(60 * 1000 // 60 seconds
                , 1  // max retries
                , 1f) // backoff multiplier
        );

        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue.add(req);
    }
}
