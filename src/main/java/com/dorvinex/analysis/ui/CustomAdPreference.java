/*
 * Preference row that shows a network ad image. The image URL and action come from the application
 * object, where AdConfigLoader stores them. The row view is inflated and filled only on the first
 * onCreateView call; later calls return the same view.
 */
package com.dorvinex.analysis.ui;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.IdResources;
import com.dorvinex.analysis.MyApplication;
import com.dorvinex.analysis.store.StoreUtils;
import app.chess.util.image.ImageLoader;
import com.dorvinex.common.views.ScaleImageView;

public class CustomAdPreference extends Preference {

    /**
     * Created in onCreateView just before loadAd uses it.
     */
    private ImageLoader adLoader;

    /**
     * The cached row view. While it is null, the next onCreateView builds it.
     */
    private View adView;


    public CustomAdPreference(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * adImageUrl holds the "img" value that AdConfigLoader stores. While it is null the image is
     * hidden. The event is tracked as shown in both cases.
     */
    private void loadAd(View parent, Activity activity) {
        // The layout must contain imgNetAd as a ScaleImageView, otherwise this cast fails.
        ImageView netAdImageView = (ScaleImageView) parent.findViewById(IdResources.imgNetAd);
        MyApplication myApplication = (MyApplication) activity.getApplication();
        if (myApplication.adImageUrl != null) {
            adLoader.displayImage(myApplication.adImageUrl, netAdImageView);
        } else {
            netAdImageView.setVisibility(View.GONE);
        }

        // adAction is passed as the tracked value even when no image URL exists, so it may be null
        // here.
        StoreUtils.trackScreen("SettingsActivity", "Ad","shown", myApplication, myApplication.adAction);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // the view is created once and then reused
        if (adView != null) {
            return adView;
        }

        adView = super.onCreateView(parent);
        // The preference must live in an Activity context, since the context is cast to Activity.
        Activity activity = (Activity) getContext();
        adLoader = new ImageLoader(getContext());
        loadAd(adView, activity);
        return adView;
    }


    public CustomAdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAdPreference(Context context) {
        super(context);
    }
}
