/*
 * Shows the go-pro layout: goPro hands off to BoardActivity.openPaidApp, and cancel closes the
 * screen.
 */
package com.dorvinex.analysis.ui;

import android.os.Bundle;
import android.view.View;

import com.dorvinex.analysis.store.StoreUtils;
import com.dorvinex.common.ui.CommonActivity;

import lib.common.res.LayoutResources;

public class ProActivity extends CommonActivity {

    /**
     * Public, with a single View parameter: the signature Android requires for onClick handlers
     * named in a layout.
     */
    public void cancel(View view) {
        finish();
    }

    private static final char[] viewProKey = {'v', 'i', 'e', 'w', 'p', 'r', 'o'};
    public static final char[] purchasedKey = {'P', 'u', 'r', 'c', 'h', 'a', 's', 'e', 'd',
            'P', 'r', 'o'};

    public void goPro(View view) {
        BoardActivity.openPaidApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreUtils.trackActivityScreen(this, "ProActivity",
                ProActivity.class);
        setContentView(LayoutResources.layout_gopro);
    }
}
