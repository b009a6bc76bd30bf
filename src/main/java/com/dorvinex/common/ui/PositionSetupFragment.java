/*
 * Edits a chess position for the host. Arguments give a starting FEN, a board colour, a flip flag
 * and a font type, and onActivityCreated loads that FEN into the board view, the side-to-move
 * radios, the move-number field and four castling checkboxes. The user picks a piece in the two
 * palettes, where onClick keeps selectedPiece, and then taps board squares: the touch listener
 * stores the release point, and the click listener writes the selected piece's tag into
 * boardView.position at that square. Done, or Apply in the discard dialog, runs submitPosition,
 * which checks the board, builds a FEN through BoardUtils.toFen and hands it to the host listener.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.FontConstants;
import com.dorvinex.common.R;
import com.dorvinex.common.accessibility.BoardTouchHandler;
import com.dorvinex.common.controller.FenParser;
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.DialogActionListener;
import com.dorvinex.common.util.AccessibilityUtils;
import com.dorvinex.common.util.BoardUtils;
import com.dorvinex.common.util.PermissionUtils;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.common.views.FontLoader;
import com.dorvinex.common.views.PieceTextView;

/**
 * Lets the user set up a board position, side to move, move number and castling rights.
 * <p>
 * Shows the initial position if no FEN is passed in.
 */
public class PositionSetupFragment extends Fragment implements View.OnClickListener, DialogActionListener {
    /**
     * The four castling checkboxes are filled from the parsed FEN by applyCastlingRights and read
     * back by getCastlingBits when the position is submitted.
     */
    public CheckBox whiteCastleShort;
    public CheckBox whiteCastleLong;
    public CheckBox blackCastleShort;
    public CheckBox blackCastleLong;
    /**
     * Set by board taps and by the board-changing menu actions; while it is true,
     * confirmDiscardChanges shows the apply/discard dialog instead of allowing back.
     */
    public boolean modified;

    // Constants
    private static final String TAG = PositionSetupFragment.class.getSimpleName();
    private BaseBoardView boardView;
    /**
     * The palette view whose numeric tag is written to tapped squares; it starts as the white
     * palette view tagged 11 and is replaced in onClick.
     */
    public View selectedPiece;
    /**
     * Last ACTION_UP coordinates on the board, stored by the touch listener and turned into a
     * square by the click listener.
     */
    protected float touchX;
    protected float touchY;
    /**
     * onCreate overwrites this with the argument, which is null when no FEN was passed, so
     * onActivityCreated puts the start position back.
     */
    private String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    /**
     * Kept in step with the move-number field by its TextWatcher and changed by the plus/minus
     * buttons; submitPosition reads the field text rather than this value.
     */
    private int moveNumber = 1;
    private RadioGroup sideToMoveGroup;
    private Toolbar toolbar;
    private EditText moveNumberField;
    private PositionSetupListener listener;
    /**
     * String resources for the missing-king toast; submitPosition shows one of them, picked at
     * random.
     */
    private static final int[] invalidPositionMessages = {R.string.invalid_position_msg_1,
            R.string.invalid_position_msg_2, R.string.invalid_position_msg_3, R.string.invalid_position_msg_4};
    /**
     * When true, boardView.position holds the board in flipped order: loadFen flips the parsed
     * array, and toFen receives the flag when the position is submitted.
     */
    private boolean flipped;
    private int boardColor;
    private int fontType;
    private FrameLayout boardLayout;

    public static PositionSetupFragment newInstance(String fenStr, int boardColor, boolean flipped, int fnt) {
        Bundle args = new Bundle();
        // A null or empty FEN is left out of the arguments, so onCreate reads null and the start
        // position is used.
        if (!TextUtils.isEmpty(fenStr)) {
            args.putString("KEY_FEN", fenStr);
        }
        args.putInt("extra_board_color", boardColor);
        args.putBoolean("flipped", flipped);
        args.putInt("fnt", fnt);

        PositionSetupFragment fragment = new PositionSetupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            fen = arguments.getString("KEY_FEN");
            boardColor = arguments.getInt("extra_board_color");
            flipped = arguments.getBoolean("flipped");
            fontType = arguments.getInt("fnt");
            // Tells the user which side sits at the top: the white-up text when flipped, the
            // black-up text otherwise, with separate wording when AccessibilityUtils reports
            // accessibility as enabled.
            if(flipped) {
                showCustomToast(getString(isAccessibilityEnabled()? R.string.acc_position_setup_white_up : R.string.position_setup_white_up),
                        getActivity(), R.drawable.curved_bg_white);
            }else{
                showCustomToast(getString(isAccessibilityEnabled()? R.string.acc_position_setup_black_up: R.string.position_setup_black_up),
                        getActivity(), R.drawable.curved_bg_black);
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must implement PositionSetupListener; otherwise this cast throws
        // ClassCastException during attach.
        listener = (PositionSetupListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so boardView and the other bound views already exist.
        boardView.setFlipped(flipped);
        boardView.setDrawCoordinates(true);
        if(fen==null){
            fen="rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        }
        // Load the position
        loadFen(fen);
        // Read only after loadFen has passed boardColor to the board view.
        boardLayout.setBackgroundColor(Color.parseColor(boardView.getBorderColor()));

        // The toolbar becomes the action bar only when the host is PositionSetupActivity.
        if (getActivity() instanceof PositionSetupActivity) {
            PositionSetupActivity activity = (PositionSetupActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Load pieces of board from a FEN.
     */
    private void loadFen(String fen) {
        // Load board position
        byte[] board = FenParser.parseBoard(fen);
        boardView.setColor(boardColor);
        // Flipping before setPosition keeps the stored array in screen order, which the click
        // handler indexes as 8 * rank + file.
        if (flipped) {
            board = BoardUtils.flip(board);
        }
        boardView.setPosition(board);
        // Resets to White and move 1 first; applyMoveCounters only ever switches the radios to
        // Black, so this reset supplies the default.
        resetSideAndMoveNumber();
        // Load other fields
        galtetix.position.Position pos = new galtetix.position.Position(fen);
        applyMoveCounters(pos);
        applyCastlingRights(pos);
    }

    /**
     * Set the checkboxes of castling rights according to the information in the position.
     */
    private void applyCastlingRights(galtetix.position.Position pos) {
        // Set the castling flags
        int castles = pos.t();
        // Bits of the value from pos.t() map to the boxes as 2 white short, 1 white long, 8 black
        // short and 4 black long.
        if ((castles & 2) != 0) {
            whiteCastleShort.setChecked(true);
        }
        if ((castles & 1) != 0) {
            whiteCastleLong.setChecked(true);
        }
        if ((castles & 8) != 0) {
            blackCastleShort.setChecked(true);
        }
        if ((castles & 4) != 0) {
            blackCastleLong.setChecked(true);
        }
    }

    /**
     * Set the move counter fields according to the information in the position.
     */

    private void applyMoveCounters(galtetix.position.Position pos) {
        // Set the position counters
        try {
            int halfMoveNumber = pos.v();
            // Example: 5 gives 6 / 2 = 3.0, so move 3; 4 gives 2.5, which Math.round rounds up to
            // 3; 0 gives 0.5, which also rounds to 1.
            double exactMoveNum = (double) (halfMoveNumber + 1) / 2;
            // Convert the half-move count to a full move number, rounded to the nearest whole move.
            moveNumber = (int) Math.round(exactMoveNum);
            // setText also fires the TextWatcher, which parses the same value back into
            // moveNumber.
            moveNumberField.setText(String.valueOf(moveNumber));
            int sideToMove = pos.u();
            // Any other value leaves the White radio that resetSideAndMoveNumber checked.
            if (sideToMove == 1) {
                sideToMoveGroup.check(R.id.radio_black);
            }
        } catch (IllegalArgumentException e) {
            // The field still shows the "1" that resetSideAndMoveNumber wrote before parsing.
            moveNumber = 1;
        }

    }

    private void resetSideAndMoveNumber() {
        sideToMoveGroup.check(R.id.radio_white);
        moveNumberField.setText("1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_position_setup, container, false);
        bindViews(layout);
        return layout;
    }

    private void bindViews(View layout) {
        boardView = (BaseBoardView) layout.findViewById(R.id.boardView);
        // boardView must be assigned before this call, since both listeners are installed on it.
        initBoardTouch();
        initBoardClick();
        // The same handler object is stored on the board and registered as its accessibility
        // delegate.
        boardView.touchHandler = new BoardTouchHandler(getContext(), boardView);
        ViewCompat.setAccessibilityDelegate(boardView, boardView.touchHandler);
        boardLayout = (FrameLayout) layout.findViewById(R.id.boardLayout);

        FlexboxLayout whiteLayout = (FlexboxLayout) layout.findViewById(R.id.whitePieceLayout);
        FlexboxLayout blackLayout = (FlexboxLayout) layout.findViewById(R.id.blackPieceLayout);
        bindPieceViews(whiteLayout);
        bindPieceViews(blackLayout);
        // The first selection is the white palette view tagged "11". It is highlighted here so
        // that onClick can later restore its normal colour.
        selectedPiece = whiteLayout.findViewWithTag(String.valueOf(11));
        ((TextView) selectedPiece).setTextColor(getResources().getColor(R.color.piece_selection));
        bindSideToMoveViews(layout);
        bindMoveNumberInput(layout);
        bindCastlingViews(layout);
        toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        Button done = (Button) layout.findViewById(R.id.btnPositionDone);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPosition();
            }
        });
    }

    private void bindSideToMoveViews(View layout) {
        sideToMoveGroup = (RadioGroup) layout.findViewById(R.id.radioGroupSideToMove);
        RadioButton whiteRadio = (RadioButton) layout.findViewById(R.id.radio_white);
        RadioButton blackRadio = (RadioButton) layout.findViewById(R.id.radio_black);
        whiteRadio.setContentDescription(getString(R.string.acc_white_piece, getString(R.string.acc_side_to_move)));
        blackRadio.setContentDescription(getString(R.string.acc_black_piece, getString(R.string.acc_side_to_move)));
        // Both radios use the first font in FontConstants.FONTS.
        Typeface typeface = FontLoader.getTypeface(getContext(), FontConstants.FONTS[0]);
        whiteRadio.setTypeface(typeface);
        blackRadio.setTypeface(typeface);
    }

    private void bindCastlingViews(View layout) {
        whiteCastleShort = (CheckBox) layout.findViewById(R.id.whitecastleShort);
        whiteCastleShort.setContentDescription(getString(R.string.acc_white_piece, getString(R.string.acc_short_castle)));
        whiteCastleLong = (CheckBox) layout.findViewById(R.id.whitecastleLong);
        whiteCastleLong.setContentDescription(getString(R.string.acc_white_piece, getString(R.string.acc_long_castle)));
        blackCastleShort = (CheckBox) layout.findViewById(R.id.blackcastleShort);
        blackCastleShort.setContentDescription(getString(R.string.acc_black_piece, getString(R.string.acc_short_castle)));
        blackCastleLong = (CheckBox) layout.findViewById(R.id.blackcastleLong);
        blackCastleLong.setContentDescription(getString(R.string.acc_black_piece, getString(R.string.acc_long_castle)));
    }

    private void bindMoveNumberInput(View layout) {
        Button plus = (Button) layout.findViewById(R.id.plusbtn);
        plus.setOnClickListener(this);
        Button minus = (Button) layout.findViewById(R.id.minusbtn);
        minus.setOnClickListener(this);
        moveNumberField = (EditText) layout.findViewById(R.id.etMoveNum);
        moveNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text updates moveNumber as it changes; clearing the field keeps the last
                // value.
                if (!TextUtils.isEmpty(s.toString()))
                    moveNumber = Integer.parseInt(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Bind the piece views to the click handler and set their descriptions.
     */
    private void bindPieceViews(FlexboxLayout layout) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = layout.getChildAt(i);
            // Only PieceTextView children become selectable. Each tag must parse as an integer,
            // because it is both the code written to the board and the key for the spoken piece
            // name.
            if (v instanceof PieceTextView) {
                v.setOnClickListener(this);
                Integer pieceType = Integer.parseInt(v.getTag().toString());
                String desc = AccessibilityUtils.getPieceName(getContext(), pieceType);
                v.setContentDescription(desc);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_position_setup, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String fen;
        if (item.getItemId() == R.id.menu_new_board) {
            // load default FEN.
            fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
            loadFen(fen);
            modified = true;
        } else if (item.getItemId() == R.id.menu_clear_board) {

            // Empties the board; the rest of this FEN still passes through applyMoveCounters and
            // applyCastlingRights.
            loadFen("8/8/8/8/8/8/8/8 w KQkq - 0 1");
            modified = true;
        } else if (item.getItemId() == R.id.menu_invert_pieces) {
            // boardView.position is already in screen order; the colour swap runs on it, and the
            // result is flipped again only when the flipped flag is set.
            byte[] pos = boardView.position;
            byte[] mirrored = BoardUtils.invertColors(pos);
            boardView.setColor(boardColor);
            if (flipped) {
                mirrored = BoardUtils.flip(mirrored);
            }
            boardView.setPosition(mirrored);
            modified = true;
        } else if (item.getItemId() == R.id.menu_invert_coordinates) {
            // The same array is set back without reordering, so the pieces stay on their screen
            // squares while the flag passed to setFlipped, and later to toFen, changes.
            flipped = !flipped;
            boardView.setFlipped(flipped);
            boardView.setColor(boardColor);
            boardView.setPosition(boardView.position);
            modified = true;
        } else if (item.getItemId() == R.id.menu_save) {
            // Without storage permission this requests it with code 1, and
            // onRequestPermissionsResult calls saveImage again when that code is granted.
            if (PermissionUtils.hasStoragePermission(getContext())) {
                saveImage();
            } else {
                PermissionUtils.requestStoragePermission((AppCompatActivity) getActivity(), 1);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result shows the storage error toast whatever the request code is.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == 1) {
                saveImage();
            }
        } else {
            Toast.makeText(getContext(), R.string.permission_err_read_write_storage, Toast.LENGTH_LONG).show();
        }
    }

    public void saveImage() {
        Bitmap bitmap = captureView(boardView);
        // The boolean from CommonUtils.saveImage selects which toast is shown.
        boolean success = CommonUtils.saveImage(getContext(), bitmap, "AnalyzeThis");
        if (success) {
            Toast.makeText(getContext(), R.string.saved_image_to_gallery, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), R.string.msg_error_saving_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void initBoardTouch() {
        boardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release point is stored; returning false lets the view go on to deliver
                // the click, and the click reads these coordinates.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchX = event.getX();
                    touchY = event.getY();
                }
                return false;
            }
        });
    }

    public static Bitmap captureView(View view) {
        // The bitmap matches the view's current size; Bitmap.createBitmap throws
        // IllegalArgumentException if the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Lays the view out again at its existing bounds before drawing it onto the bitmap's
        // canvas.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        return bitmap;
    }

    /**
     * Set the piece for the current selection on board.
     */
    private void initBoardClick() {
        boardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Determine the cell of touch.
                int file = (int) Math.floor(touchX / boardView.squareSize);
                // Example: with squareSize 100, a release at (250, 730) gives file 2, rank 7 and
                // index 58. Points left of, above, or beyond the board give values outside 0..7,
                // which the bounds check rejects.
                int rank = (int) Math.floor(touchY / boardView.squareSize);
                if (file < 8 && rank < 8 && file >= 0 && rank >= 0) {
                    // Apply the currently selected piece on the cell.
                    String pieceStr = (String) selectedPiece.getTag();
                    BaseBoardView ChessBoardView = boardView;
                    byte[] position = boardView.position;
                    // An empty tag leaves the square unchanged.
                    if (!TextUtils.isEmpty(pieceStr)) {
                        byte newPiece = Byte.parseByte(pieceStr);
                        byte oldVal = position[8 * rank + file];
                        // Tapping a square with the piece it already holds writes 0, which toggles
                        // the square back to empty.
                        if (newPiece == oldVal) {
                            // Place empty square if same piece is tapped.
                            newPiece = 0;
                            if(isAccessibilityEnabled()) {
                                AccessibilityUtils.announce(getContext(), getString(R.string.acc_piece_cleared));
                            }
                        }
                        if(isAccessibilityEnabled()) {
                            AccessibilityUtils.announce(getContext(),
                                    getString(R.string.acc_piece_placed, AccessibilityUtils.getPieceName(getContext(),
                                            newPiece)));
                        }
                        position[file + (8 * rank)] = newPiece;
                        ChessBoardView.updateSquare(file, rank);
                        ChessBoardView.refresh();
                        // Marks the board as edited, so a back press asks before discarding.
                        modified = true;
                    }
                }
            }
        });
    }

    private boolean isAccessibilityEnabled() {
        return AccessibilityUtils.isEnabled(getContext());
    }

    @Override
    public void onClick(View v) {
        if (v instanceof PieceTextView) {
            // Apply selection highlight
            if (selectedPiece != null) {
                // Clear selection for previous piece.
                int pieceInt = Integer.parseInt((String) selectedPiece.getTag());
                // Restores the previous selection's normal colour: tags up to 16 get white text,
                // and higher tags get black text.
                if (pieceInt <= 16) {
                    // White piece color.
                    ((TextView) selectedPiece).setTextColor(Color.WHITE);
                } else {

                    ((TextView) selectedPiece).setTextColor(Color.BLACK);
                }
            }
            PieceTextView tv = (PieceTextView) v;
            int pieceType = Integer.parseInt(tv.getTag().toString());
            tv.setTextColor(getResources().getColor(R.color.piece_selection));
            selectedPiece = v;
            if(isAccessibilityEnabled()) {
                AccessibilityUtils.announce(getContext(), getString(R.string.acc_piece_selected, AccessibilityUtils.getPieceName(getContext(), pieceType)));
            }
        } else if (v.getId() == R.id.plusbtn) {
            // Both buttons go through updateMoveNumberText, which resets out-of-range values.
            moveNumber++;
            updateMoveNumberText();
        } else if (v.getId() == R.id.minusbtn) {
            moveNumber--;
            updateMoveNumberText();
        }
    }

    private void updateMoveNumberText() {
        // Example: 200 plus one gives 201, which is shown as 1; 1 minus one gives 0, which is also
        // shown as 1.
        if (moveNumber <= 0 || moveNumber > 200) {
            // reset to start.
            moveNumber = 1;
        }
        moveNumberField.setText(String.valueOf(moveNumber));
    }


    /**
     * Build the final FEN to be submitted on click of done.
     */
    private void submitPosition() {
        try {
            // Throws before anything is built, so a board that fails the check never reaches the
            // listener.
            checkKings(boardView.position);
            byte castlingBits = getCastlingBits();
            // Any checked id other than the White radio counts as Black.
            boolean isWhite = sideToMoveGroup.getCheckedRadioButtonId()==R.id.radio_white;
            String sideToMove =isWhite ? "White":"Black";
            // Uses the field text rather than the moveNumber field; an empty field means move 1.
            String moveNum = moveNumberField.getText().toString();
            if (TextUtils.isEmpty(moveNum)) {
                moveNum = "1";
            }
            int moveNumber = Integer.parseInt(moveNum);
            // flipped is passed so that toFen can read boardView.position, which is stored in
            // screen order.
            String formedFen = BoardUtils.toFen(sideToMove, boardView.position, moveNumber, castlingBits, flipped);
            listener.onPositionSelected(formedFen);
        } catch (NoKingException e) {
            // If kings not present on given position
            int rand = CommonUtils.randomInt(0, invalidPositionMessages.length - 1);
            Toast.makeText(getContext(), invalidPositionMessages[rand], Toast.LENGTH_LONG).show();
        }
    }

    private void checkKings(byte[] position) throws NoKingException {
        boolean wk = false, bk = false;
        // Looks at every entry: at least one 16 and at least one 26 must appear anywhere in the
        // array, and extra copies are not rejected.
        for (byte b : position) {
            if (b == 16)
                wk = true;
            if (b == 26)
                bk = true;
        }
        if (!wk || !bk) {
            throw new NoKingException();
        }
    }

    private byte getCastlingBits() {
        // Bits written here are 8 white short, 4 white long, 2 black short and 1 black long, each
        // applied through CommonUtils.setFlag to the running value. This layout differs from the
        // one read in applyCastlingRights.
        byte castlingBits = 0;
        if (whiteCastleShort.isChecked()) {
            castlingBits = CommonUtils.setFlag((byte) 8, (byte) 0);
        }
        if (whiteCastleLong.isChecked()) {
            castlingBits = CommonUtils.setFlag((byte) 4, castlingBits);
        }
        if (blackCastleShort.isChecked()) {
            castlingBits = CommonUtils.setFlag((byte) 2, castlingBits);
        }
        if (blackCastleLong.isChecked()) {
            castlingBits = CommonUtils.setFlag((byte) 1, castlingBits);
        }
        return castlingBits;
    }

    @Override
    public void onPositiveClick(int requestCode) {
        // Apply in the discard dialog submits the position; if the king check fails, the toast
        // appears and the screen stays open.
        submitPosition();
    }

    @Override
    public void onNegativeClick(int requestCode) {
        // Discard goes to the host's cancel path, which in PositionSetupActivity ends with
        // RESULT_CANCELED.
        listener.onSetupCancelled();
    }

    public boolean confirmDiscardChanges() {
        // Opens the dialog with this fragment as its listener and request code 1, then returns
        // false so the caller does not go back yet.
        if (modified) {
            // Show confirmation prompt
            ConfirmDialogFragment.newInstance(this, -1,
                    getString(R.string.position_setup_discard), R.string.apply, R.string.discard,
                    1).show(getChildFragmentManager(),
                    "dlgdis");
            return false;
        }
        return true;
    }

    /**
     * Shows a long toast at the top centre using the custom layout, with the text and background
     * taken from the arguments. It is static, so it needs only the passed activity and no fragment
     * state.
     */
    public static void showCustomToast(String message, Activity activity, int background) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.position_setup_custom_toast, null);
        TextView text = (TextView) layout.findViewById(R.id.ps_text_msg);
        text.setText(message);
        toast.setView(layout);
        layout.setBackgroundResource(background);
        toast.show();
    }

    /**
     * If a side is missing king.
     */
    private static class NoKingException extends Exception {
        public NoKingException() {
        }
    }

    public interface PositionSetupListener {
        /**
         * Called by submitPosition with the FEN built by BoardUtils.toFen.
         */
        void onPositionSelected(String fen);

        /**
         * Reached only through the discard button of the confirmation dialog.
         */
        void onSetupCancelled();
    }
}
