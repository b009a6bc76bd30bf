/*
 * Builds a confirmation AlertDialog from the arguments that newInstance packs into a Bundle, and
 * attaches button listeners that receive this fragment. Create it through newInstance, because
 * onCreateDialog reads every value from getArguments(); the listener is kept in a field, not in
 * the Bundle.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class ConfirmDialogFragment extends android.support.v4.app.DialogFragment {
    IndexActionListener callback;
    int dialogId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int titleResource = args.getInt("title");
        String msg = args.getString("msg");
        int posMsg = args.getInt("posMsg");
        int negMsg = args.getInt("negMsg");
        this.dialogId = args.getInt("dlgid");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A value of -1 for the title, positive text or negative text leaves that part out; for
        // example, cancelText -1 gives a dialog with a single button.
        if (titleResource != -1) {
            builder.setTitle(titleResource);
        }
        builder.setMessage(msg).setCancelable(true);
        if (negMsg != -1) {
            builder.setNegativeButton(negMsg, new NegativeClickListener(this));
        }
        if (posMsg != -1) {
            builder.setPositiveButton(posMsg, new PositiveClickListener(this));
        }
        return builder.create();
    }

    public static ConfirmDialogFragment newInstance(IndexActionListener listener, int title, String msg, int buttonText, int cancelText, int dialogId) {
        ConfirmDialogFragment f = new ConfirmDialogFragment();
        f.callback = listener;
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("msg", msg);
        args.putInt("posMsg", buttonText);
        args.putInt("negMsg", cancelText);
        args.putInt("dlgid", dialogId);
        f.setArguments(args);
        return f;
    }
}
