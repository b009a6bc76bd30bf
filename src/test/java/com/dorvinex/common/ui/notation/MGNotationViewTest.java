/*
 * Checks that the notation view, given its move text and a fixed width, takes a finger lifted at
 * its far left as a tap it handles.
 */
package com.dorvinex.common.ui.notation;

import android.app.Activity;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The notation view takes a lifted finger as a tap on the word under it. */
@RunWith(RobolectricTestRunner.class)
public class MGNotationViewTest {

    @Test
    public void tapAtTheLeftEdgeTakesTheFirstWord() {
        // The view is built on a Robolectric activity with no attribute set, and its fields are
        // then filled in directly.
        MGNotationView view = new MGNotationView(Robolectric.setupActivity(Activity.class), null);
        view.text = "1. e4 e5 2. Nf3";
        // The spannable is made from the same string as text, so the two fields hold matching
        // content.
        view.spannable = new SpannableString(view.text);
        // Width is exactly 400; a height spec of 0 is UNSPECIFIED with size 0, so the view picks
        // its own height before the touch is sent.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
        // An ACTION_UP at x 0, y 5 lands on the start of the first word, and true means the view
        // handled the event.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 5f, 0)));
    }
}
