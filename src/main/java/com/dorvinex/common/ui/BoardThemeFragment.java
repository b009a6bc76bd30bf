/*
 * Lets the user preview board colours, the square-highlight style and the piece style on a sample
 * board. onCreate reads the arguments set by newInstance and onCreateView binds the views.
 * onActivityCreated, which needs those views, restores the saved colour and highlight, loads the
 * colour names, draws the board and attaches ThemeAdapter. Colour picks come back through
 * SquareColorClickListener, piece picks through onActivityResult and highlight changes through
 * onClick. onDetach stores the highlight type in shared preferences and broadcasts it locally; the
 * host must implement BoardThemeListener or onAttach throws.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.chess.util.BoardDefaults;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.MiscResIds;
import app.chess.util.StringRes;

import com.dorvinex.common.controller.PgnGameUtil;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.SharedPrefsCompat;
import com.dorvinex.common.views.BaseBoardView;

public class BoardThemeFragment extends Fragment implements View.OnClickListener {

    /**
     * Declares no methods; it only marks the host, and onAttach checks for it.
     */
    public interface BoardThemeListener {

    }

    private BoardThemeListener listener;

    /**
     * Package-visible, like recyclerView, layoutManager, fen, colorIndex and isPro, because
     * SquareColorClickListener and ThemeAdapter read or write these fields directly.
     */
    BaseBoardView boardView;
    private FrameLayout boardLayout;

    private ImageButton rectButton;
    private ImageButton arrowButton;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    String fen;
    int colorIndex;
    /**
     * 0 selects the rectangle highlight and 1 the arrow highlight, as onClick sets them.
     */
    int sqHighlight;

    private String[] colorNames;
    boolean isPro;

    public BoardThemeFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Values saved in onSaveInstanceState take precedence over the arguments read in onCreate.
        if (savedInstanceState != null) {
            colorIndex = savedInstanceState.getInt("color");
            sqHighlight = savedInstanceState.getInt("sqhigh");
        }

        final Resources res = getResources();
        // Must be loaded before applyColorTheme, which indexes this array by colorIndex; an index
        // past its end throws.
        colorNames = res.getStringArray(MiscResIds.colors);

        applyColorTheme(fen, colorIndex);

        ThemeAdapter adapter = new ThemeAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        // Any nonzero value is shown as the arrow highlight.
        if (sqHighlight == 0) {
            selectRectHighlight();
        } else {
            selectArrowHighlight();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A request code of 1 with RESULT_OK carries the piece choice under "kpin" (default 0). It
        // is stored as a string because applyColorTheme parses key_piece back from a string, and
        // the board is then redrawn.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int kpin = data.getIntExtra("kpin", 0);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_piece", String.valueOf(kpin));
            SharedPrefsCompat.applyPreferences(editor);
            applyColorTheme(fen, colorIndex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BoardThemeListener) {
            listener = (BoardThemeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBoardThemeFragInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Each button updates the button selection, sqHighlight and the board's highlight type,
        // then sets the board's current position again so it redraws with the new type.
        if (view.getId() == Id.btnSqHighRect) {
            selectRectHighlight();

            sqHighlight = 0;
            boardView.squareHighlightType = sqHighlight;
            boardView.setBoard(boardView.board);

        } else if (view.getId() == Id.btnSqHighArrow) {
            selectArrowHighlight();

            sqHighlight = 1;
            boardView.squareHighlightType = sqHighlight;
            boardView.setBoard(boardView.board);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            fen = bundle.getString("fen");
            colorIndex = bundle.getInt("color");
            isPro = bundle.getBoolean("isp");
            sqHighlight = bundle.getInt("sqhigh");
        }

        // Keeps the fragment instance and its fields across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResIds.fragment_board_theme, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stored as a string, for example "1" for the arrow, under the same key used in the local
        // broadcast, so listeners can react without rereading preferences.
        String sqhVal = String.valueOf(sqHighlight);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_sq_highlight", sqhVal);
        SharedPrefsCompat.applyPreferences(editor);

        Intent intent = new Intent("intent_sq_high_type_changed");
        intent.putExtra("key_sq_highlight", sqhVal);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("color", colorIndex);
        outState.putInt("sqhigh", sqHighlight);
    }

    public void selectArrowHighlight() {
        arrowButton.setSelected(true);
        rectButton.setSelected(false);
    }

    public void selectRectHighlight() {
        rectButton.setSelected(true);
        arrowButton.setSelected(false);
    }

    // Gives listeners outside this class access to the private theme update.
    static void applyColorTheme(BoardThemeFragment fragment, String fen, int colorIndex) {
        fragment.applyColorTheme(fen, colorIndex);
    }

    /**
     * The argument keys here must match those read in onCreate.
     */
    public static BoardThemeFragment newInstance(String fen, int color, boolean isPro, int sqHigh) {
        BoardThemeFragment fragment = new BoardThemeFragment();
        Bundle args = new Bundle();
        args.putString("fen", fen);
        args.putInt("color", color);
        args.putBoolean("isp", isPro);
        args.putInt("sqhigh", sqHigh);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        boardView = (BaseBoardView) view.findViewById(Id.boardView);
        boardLayout = (FrameLayout) view.findViewById(Id.boardLayout);

        rectButton = (ImageButton) view.findViewById(Id.btnSqHighRect);
        arrowButton = (ImageButton) view.findViewById(Id.btnSqHighArrow);
        rectButton.setOnClickListener(this);
        arrowButton.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(Id.board_recycler_view);
        // The list scrolls horizontally, and LinearSnapHelper makes scrolling settle with an item
        // at the centre.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        Button mPieceButton = (Button) view.findViewById(Id.btnPieceStyle);
        mPieceButton.setOnClickListener(new PieceStyleClickListener(this));
    }

    private void applyColorTheme(String fen, int colorIndex) {
        byte[] gboard = PgnGameUtil.fenToPieceBytes(fen);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String sval = prefs.getString("key_piece", "0");
        // key_piece defaults to "0"; a non-numeric stored value would throw NumberFormatException
        // here.
        int pieceFont = Integer.parseInt(sval);
        boardView.setFont(pieceFont);
        applyBorderTheme(gboard, colorIndex);
        // After the board is recoloured, the colour's name becomes the activity title and is
        // announced for accessibility.
        String colorName = colorNames[colorIndex];
        getActivity().setTitle(colorName);
        AccessibilityAnnouncer.sendAnnouncement(getContext(), getString(StringRes.acc_board_theme_color_chosen,
                colorName));
    }

    private void applyBorderTheme(byte[] gboard, int colorIndex) {
        applyBoardColors(boardView, colorIndex);
        // The board view's border colour string goes through Color.parseColor, so it must be in a
        // format that method accepts, such as "#RRGGBB".
        boardLayout.setBackgroundColor(Color.parseColor(boardView.getBorderColor()));
    }

    void applyBoardColors(BaseBoardView boardView, int colorIndex) {
        // The board gets its own copy of BoardDefaults.initialBoard, so the preview always shows
        // the starting position and the shared default array is never handed to the view.
        final byte[] initBoard = new byte[64];
        System.arraycopy(BoardDefaults.initialBoard, 0, initBoard, 0, initBoard.length);
        boardView.setHoverSquares(4, 6, 4, 4);
        boardView.squareHighlightType = sqHighlight;
        boardView.setColor(colorIndex);
        boardView.setBoard(initBoard);
    }

    /**
     * Shows one item per entry in new_board_drawable. Positions above 7, the ninth item onward,
     * are marked pro-only unless isPro is set, and every item shares one click listener.
     */
    static class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        private final TypedArray drawables;
        private final View.OnClickListener itemClickListener = new SquareColorClickListener(this);
        final BoardThemeFragment fragment;

        public ThemeAdapter(Context context, BoardThemeFragment fragment) {
            final Resources res = context.getResources();
            this.drawables = res.obtainTypedArray(MiscResIds.new_board_drawable);
            this.fragment = fragment;
        }

        @Override
        public void onBindViewHolder(final ThemeViewHolder holder, int position) {
            // getResourceId returns -1 when the entry has no resource.
            final int resId = drawables.getResourceId(position, -1);
            holder.icon.setBackgroundResource(resId);
            // A locked item takes the pro-only label's text as its content description, so screen
            // readers announce the lock instead of the colour. Unlocked items use
            // colorNames[position], so that array needs at least as many entries as the drawables.
            if (position > 7 && !fragment.isPro) {
                holder.icon.setContentDescription(holder.proOnlyLabel.getText());
                holder.proOnlyLabel.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setContentDescription(fragment.colorNames[position]);
                holder.proOnlyLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutResIds.row_board_theme, parent, false);
            // The listener is attached once when the view is created; SquareColorClickListener
            // looks up the position at click time because holders are recycled.
            v.setOnClickListener(itemClickListener);
            return new ThemeViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return drawables.length();
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView proOnlyLabel;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(Id.boardicon);
                proOnlyLabel = (TextView) itemView.findViewById(Id.tvProOnly);
            }

        }
    }

}
