/*
 * Hosts a PositionSetupFragment that fills the screen. It passes the launching Intent's FEN, board
 * colour, flip flag and font extras to the fragment, and turns the fragment's listener callbacks
 * into an activity result. Back presses first go through the fragment's discard check.
 */
package com.dorvinex.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class PositionSetupActivity extends AppCompatActivity implements PositionSetupFragment.PositionSetupListener {
    private static final String TAG = "PositionSetupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the "posfrag" fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            final Intent intent = getIntent();
            PositionSetupFragment f = PositionSetupFragment.newInstance(intent.getStringExtra("KEY_FEN"),
                    intent.getIntExtra("extra_board_color", 0), intent.getBooleanExtra("flipped", false),
                    intent.getIntExtra("fnt", 0));
            ft.add(android.R.id.content, f, "posfrag");
            ft.commit();
        }
    }

    @Override
    public void onPositionSelected(String fen) {
        // The built FEN goes back to the caller under the same "KEY_FEN" key that the launching
        // Intent used.
        Intent intent = new Intent();
        intent.putExtra("KEY_FEN", fen);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSetupCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Intercept back press and raise confirmation prompt.
        PositionSetupFragment frag = (PositionSetupFragment) getSupportFragmentManager().findFragmentByTag("posfrag");
        // False means the fragment has opened its apply/discard dialog, so the back press is
        // swallowed and the dialog's choice decides how the activity finishes.
        if (frag.confirmDiscardChanges()) {
            super.onBackPressed();
        }
    }


}
