/*
 * Shows a bottom sheet of share and copy options and reports the chosen option to the hosting
 * context. onAttach captures the host as a ShareActionListener. setupDialog inflates the sheet and
 * routes each of the seven option views to onClick, which passes the tapped view's id on and
 * closes the sheet. On a tablet in landscape the sheet opens fully expanded.
 */
package com.dorvinex.analysis.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.design.R;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.chess.resources.BoolResources;
import app.chess.resources.IdResources;
import app.chess.resources.LayoutResources;
import app.chess.util.AppUtils;

public class ShareBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Holds the host context, cast on attach; the host must implement ShareActionListener or
     * onAttach throws ClassCastException.
     */
    private ShareActionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ShareActionListener) context;
    }

    @Override
    public void onClick(View v) {
        // The listener receives the view id, so it tells options apart by the ids looked up in
        // setupDialog.
        listener.onShareOptionSelected(v.getId());
        this.dismiss();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View view = View.inflate(getContext(), LayoutResources.layout_share_bottomsheet, null);
        dialog.setContentView(view);

        TextView tvShareGame = (TextView) view.findViewById(IdResources.tvShareGame);
        TextView tvShareGamePgnFile = (TextView) view.findViewById(IdResources.tvShareGamePgnFile);
        TextView tvSharePositionFen = (TextView) view.findViewById(IdResources.tvSharePositionFen);
        TextView tvSharePositionImage = (TextView) view.findViewById(IdResources.tvSharePositionImage);
        TextView tvCopyGamePgn  = (TextView) view.findViewById(IdResources.tvCopyGamePgn);
        TextView tvCopyGameFen = (TextView) view.findViewById(IdResources.tvCopyGameFen);
        TextView tvShareGameLink = (TextView) view.findViewById(IdResources.tvShareGameLink);

        tvShareGame.setOnClickListener(this);
        tvShareGamePgnFile.setOnClickListener(this);
        tvSharePositionFen.setOnClickListener(this);
        tvSharePositionImage.setOnClickListener(this);
        tvCopyGamePgn.setOnClickListener(this);
        tvCopyGameFen.setOnClickListener(this);
        tvShareGameLink.setOnClickListener(this);

        boolean portrait = AppUtils.isPortrait(getContext());
        boolean tablet = getResources().getBoolean(BoolResources.isTablet);

        // Only a landscape tablet forces expansion; phones and portrait tablets keep the sheet's
        // default state.
        if(!portrait && tablet) {
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // expanded state
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Callback the host must implement; which is the id of the tapped option view.
     */
    interface ShareActionListener {
        void onShareOptionSelected(int which);
    }
}
