/*
 * Builds an alert dialog with a filename field and OK and Cancel buttons, whose listeners reach
 * back into this fragment's dialog and currentDir fields. newInstance stores the directory in the
 * arguments and onCreate reads it back, so the directory comes back when the fragment is
 * re-created. The OK listener sends its result to the parent fragment, so this dialog has to be
 * shown as a child fragment.
 */
package com.dorvinex.common.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import app.chess.util.LayoutResIds;
import app.chess.util.StringRes;

/**
 * Asks for the name of a new PGN file in the current directory.
 */

public class NewFileDialogFragment extends DialogFragment {
    /**
     * The button listeners use this field to find the filename field and to dismiss the dialog.
     */
    AlertDialog dialog;
    Handler handler = new Handler();
    String currentDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentDir = getArguments().getString("currentdir");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder fbuilder = new AlertDialog.Builder(getActivity());
        fbuilder.setTitle(StringRes.new_file_name);
        fbuilder.setView(LayoutResIds.layout_enter_filename);
        fbuilder.setPositiveButton(StringRes.ok,
                new FileNameOkListener(this));
        fbuilder.setNegativeButton
                (StringRes.cancel, new CancelListener(this));
        dialog = fbuilder.create();
        dialog.show();
        return dialog;
    }

    public static NewFileDialogFragment newInstance(String currentDirectory) {
        NewFileDialogFragment dialogFragment = new NewFileDialogFragment();
        Bundle args = new Bundle();
        args.putString("currentdir", currentDirectory);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
}
