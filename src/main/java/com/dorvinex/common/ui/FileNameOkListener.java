/*
 * Handles the OK button of the new-file dialog. It reads the typed name, builds a .pgn path in the
 * dialog's current directory, and hands that path to the parent fragment when no such file exists
 * yet; otherwise it shows a toast.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Toast;

import app.chess.util.Id;
import app.chess.util.StringRes;

import java.io.File;

class FileNameOkListener implements DialogInterface.OnClickListener {
    final NewFileDialogFragment dialog;

    FileNameOkListener(NewFileDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        EditText efn = (EditText) dialog.dialog.findViewById(Id.etFileName);
        if (efn == null || efn.getText() == null) {
            return;
        }
        String fileName = efn.getText().toString();
        // Names of three characters or fewer do nothing: "ab" is ignored, while "game" becomes
        // currentDir/game.pgn.
        if (fileName.length() > 3) {
            String filePath = dialog.currentDir + File.separator + fileName;
            // The check is case-sensitive, so "x.pgn" is kept as it is but "x.PGN" becomes
            // "x.PGN.pgn".
            if (! filePath.endsWith(".pgn")) {
                filePath += ".pgn";
            }
            File file = new File(filePath);
            if (! file.exists()) {
                Intent result = new Intent();
                result.putExtra("iefnm", filePath);
                Fragment parentFragment = dialog.getParentFragment();
                // The parent fragment receives the path under request code 1 and the extra key
                // "iefnm", and it is called directly rather than through the framework.
                parentFragment.onActivityResult
                    (1, Activity.RESULT_OK,
                            result);
                dialog.dialog.dismiss();
            } else {
                Toast.makeText(dialog.getContext(),
                    StringRes.file_exists, Toast.LENGTH_LONG).show();
            }
        }
    }
}
