/*
 * Lets the user build a chess position on a board view and turns it into a FEN string for the host
 * activity. onCreate reads the newInstance arguments and creates the PositionSetupPresenter,
 * onCreateView wires the views, and onActivityCreated styles the board before the presenter loads
 * the starting FEN. The presenter pushes state back through the PositionSetupView methods. Palette
 * pieces, the plus and minus buttons and the move-number field forward input to the presenter. The
 * done button, or the apply choice in the discard dialog, calls submitPosition, which checks for
 * both kings and hands the FEN to the host's PositionSetupCallback.
 */
package com.dorvinex.common.positionsetup;

import android.app.Activity;
import android.content.Context;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.dorvinex.common.ui.ConfirmDialogFragment;
import com.dorvinex.common.ui.IndexActionListener;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.BoardUtils;
import com.dorvinex.common.util.PermissionUtils;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.common.views.PieceTextView;
import com.dorvinex.common.views.TypefaceCache;

import app.chess.util.AppUtils;
import app.chess.util.BoardDefaults;
import app.chess.util.ColorRes;
import app.chess.util.DrawableResIds;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.MenuRes;
import app.chess.util.StringRes;
import app.chess.util.accessibility.HoverHelper;

public class PositionSetupFragment extends Fragment implements View.OnClickListener,
		IndexActionListener, PositionSetupView {

	private static final String TAG = PositionSetupFragment.class.getSimpleName();
	private View rootView;
	private boolean accessibilityEnabled;
	BaseBoardView boardView;
	private int boardColor;
	private boolean flipped;
	private FrameLayout boardLayout;
	/**
	 * Where the finger last lifted, in board-view coordinates; BoardTouchListener writes these on
	 * ACTION_UP.
	 */
	protected float touchX;
	protected float touchY;
	/**
	 * The currently highlighted palette view. Its tag is parsed as a piece code, and
	 * initBoardViews starts it at the white-layout child tagged "11".
	 */
	public View selectedPiece;
	private int font;
	private EditText moveNumberInput;
	public CheckBox whiteCastleShort, whiteCastleLong, blackCastleShort,
			blackCastleLong;
	private RadioGroup sideToMoveGroup;
	/**
	 * Created in onCreate, before onCreateView and setupPieceViews use it.
	 */
	PositionSetupPresenter controller;
	/**
	 * Replaced in onCreate by the "KEY_FEN" argument, which is null when newInstance received an
	 * empty FEN; onActivityCreated then restores this default.
	 */
	private String startFen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
	/**
	 * Order is white short, white long, black short, black long, which is the order
	 * setCastlingFlags indexes its flags.
	 */
	private CheckBox[] castleBoxes = new CheckBox[4];
	/**
	 * When a submit fails, one of these is picked at random and shown.
	 */
	private static final int[] invalidPositionMessages = { StringRes.invalid_position_msg_1,
			StringRes.invalid_position_msg_2, StringRes.invalid_position_msg_3,
			StringRes.invalid_position_msg_4 };
	/**
	 * The host activity, cast in onAttach; a host that does not implement PositionSetupCallback
	 * fails there with a ClassCastException.
	 */
	private PositionSetupCallback listener;
	private Toolbar toolbar;

	/**
	 * Thrown only by validateKings and caught only in submitPosition, where it turns into a toast.
	 */
	private static class NoKingException extends Exception {
		public NoKingException() {
			super();
		}
	}

	/**
	 * onFenConfirmed receives the FEN built by submitPosition; onCancel is reached only through
	 * the discard choice of the close dialog.
	 */
	public interface PositionSetupCallback {
		void onCancel();

		void onFenConfirmed(String fen);
	}

	/**
	 * Each radio description combines a colour string with the side-to-move string. With the
	 * accessibility flag on, the text is removed and a pawn drawable is shown in the right-hand
	 * compound slot.
	 */
	private void setupSideToMove(View rootView) {
		sideToMoveGroup = (RadioGroup) rootView
				.findViewById(Id.radioGroupSideToMove);
		RadioButton radioWhite = (RadioButton) rootView
				.findViewById(Id.radio_white);
		RadioButton radioBlack = (RadioButton) rootView
				.findViewById(Id.radio_black);

		radioWhite.setContentDescription(
				getString(StringRes.acc_white_piece, getString(StringRes.acc_side_to_move)));
		radioBlack.setContentDescription(
				getString(StringRes.acc_black_piece, getString(StringRes.acc_side_to_move)));

		Typeface typeface = TypefaceCache.getTypeface(getContext(),
				BoardDefaults.typefaceNames[0]);
		radioWhite.setTypeface(typeface);
		radioBlack.setTypeface(typeface);
		if (accessibilityEnabled) {
			radioWhite.setText(null);
			radioBlack.setText(null);
			radioWhite
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									DrawableResIds.wp), null);
			radioBlack
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									DrawableResIds.bp), null);
		}
	}

	/**
	 * Runs from onCreateView, so it needs controller and accessibilityEnabled, which onCreate has
	 * already set. The touch listener records the lift point while the click listener handles the
	 * tap that follows it.
	 */
	private void initBoardViews(View rootView) {
		this.boardView = (BaseBoardView) rootView.findViewById(Id.boardView);
		setBoardTouchListener();
		setBoardClickListener();
		boardView.hoverHelper = new HoverHelper(getContext(), boardView);
		ViewCompat.setAccessibilityDelegate(boardView, boardView.hoverHelper);
		boardLayout = (FrameLayout) rootView.findViewById(Id.boardLayout);
		FlexboxLayout whitePieceLayout = (FlexboxLayout) rootView
				.findViewById(Id.whitePieceLayout);
		FlexboxLayout blackPieceLayout = (FlexboxLayout) rootView
				.findViewById(Id.blackPieceLayout);

		// Also scans the parent of the white palette, so piece views placed directly in it get the
		// click listener and descriptions too.
		setupPieceViews((ViewGroup) whitePieceLayout.getParent());
		setupPieceViews(whitePieceLayout);
		setupPieceViews(blackPieceLayout);

		selectedPiece = whitePieceLayout.findViewWithTag(String
				.valueOf(11));

		((TextView) selectedPiece).setTextColor(getResources().getColor(
				ColorRes.piece_selection));
		setupSideToMove(rootView);
		setupMoveControls(rootView);
		setupCastleBoxes(rootView);
		this.toolbar = (Toolbar) rootView.findViewById(Id.toolbar);
		((Button) rootView.findViewById(Id.btnPositionDone))
				.setOnClickListener(new SetupDoneListener(this));

	}

	/**
	 * Each checked box contributes its own value through AppUtils.orBits: white short 8, white
	 * long 4, black short 2, black long 1. For example, only white short and black long checked
	 * gives contributions 8 and 1.
	 */
	private byte getCastlingRights() {
		byte castleRights = 0;
		if (whiteCastleShort.isChecked()) {
			castleRights = AppUtils.orBits((byte) 8, castleRights);
		}
		if (whiteCastleLong.isChecked()) {
			castleRights = AppUtils.orBits((byte) 4, castleRights);
		}
		if (blackCastleShort.isChecked()) {
			castleRights = AppUtils.orBits((byte) 2, castleRights);
		}
		if (blackCastleLong.isChecked()) {
			castleRights = AppUtils.orBits((byte) 1, castleRights);
		}
		return castleRights;
	}

	private boolean shouldAnnounce() {
		return AccessibilityAnnouncer.canAnnounce(getContext());
	}

	/**
	 * Runs the king check first, so no FEN is built for a board missing a king. An empty
	 * move-number field counts as 1, so "" gives 1 and "23" gives 23. The side to move, the
	 * castling byte and the flipped flag go to BoardUtils.boardToFen together with the raw board
	 * bytes.
	 */
	final void submitPosition() {
		try {
			validateKings(boardView.board);
			byte castleRights = getCastlingRights();
			boolean whiteToMove = sideToMoveGroup.getCheckedRadioButtonId() == Id.radio_white;
			String turn = whiteToMove ? "White" : "Black";
			String moveNumberText = moveNumberInput.getText().toString();
			int moveNumber = Integer
					.parseInt(TextUtils.isEmpty(moveNumberText) ? "1"
							: moveNumberText);
			String fen = BoardUtils.boardToFen(turn, boardView.board,
					moveNumber, castleRights, flipped);
			listener.onFenConfirmed(fen);
		} catch (NoKingException e) {
			// Bounds 0 and length - 1 cover the four messages, indices 0 to 3. The screen stays
			// open so the user can correct the board.
			int index = AppUtils.randomInt(0, invalidPositionMessages.length - 1);
			Toast.makeText(getContext(), invalidPositionMessages[index],
					Toast.LENGTH_LONG).show();
		}
	}

	private void setBoardClickListener() {
		boardView.setOnClickListener(new BoardClickListener(this));
	}

	private void setBoardTouchListener() {
		boardView.setOnTouchListener(new BoardTouchListener(this));
	}

	/**
	 * Runs after onCreateView, so boardView exists. Flip, colour and font are applied before
	 * loadFen so the presenter's setBoardBytes draws on a fully configured board. The frame takes
	 * the border colour of the just-set board colour.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boardView.setFlipped(flipped);
		boardView.setDrawCoordinates(true);
		boardView.setColor(boardColor);
		boardView.setFont(font);
		if (startFen == null) {
			startFen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
		}
		controller.loadFen(startFen, flipped);
		boardLayout
				.setBackgroundColor(Color.parseColor(boardView.getBorderColor()));

		// The toolbar is installed only when the host is PositionSetupActivity; other hosts keep
		// their own action bar.
		if (getActivity() instanceof PositionSetupActivity) {
			PositionSetupActivity activity = (PositionSetupActivity) getActivity();
			activity.setSupportActionBar(toolbar);
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (PositionSetupCallback) activity;
	}

	/**
	 * Restores the previous selection's normal colour first: tags up to 16 go back to white text,
	 * others to black, so tag "16" becomes white and "26" becomes black. In accessibility mode the
	 * new selection is dimmed to alpha 0.30 and the old one is restored to 1.0, because its text
	 * is replaced by a drawable. The presenter's resetStreak then receives the new piece code.
	 */
	@Override
	public void onClick(View view) {
		if (view instanceof PieceTextView) {
			if (selectedPiece != null) {
				int lastPieceTag = Integer.parseInt((String) selectedPiece
						.getTag());
				TextView selectedText = ((TextView) selectedPiece);
				if (lastPieceTag <= 16) {
					selectedText.setTextColor(Color.WHITE);
				} else {
					selectedText.setTextColor(Color.BLACK);
				}
				if (accessibilityEnabled) {
					selectedText.setAlpha(1.0f);
				}
			}
			PieceTextView textView = (PieceTextView) view;
			if (accessibilityEnabled) {
				textView.setAlpha(0.30f);
			}
			int pc = Integer.parseInt(textView.getTag().toString());
			textView.setTextColor(getResources().getColor(
					ColorRes.piece_selection));
			selectedPiece = view;
			if (shouldAnnounce()) {
				AccessibilityAnnouncer.sendAnnouncement(getContext(), getString(
						StringRes.acc_piece_selected,
						AccessibilityAnnouncer.describePiece(getContext(), pc)));
			}
			controller.resetStreak(pc);
		} else if (view.getId() == Id.plusbtn) {
			controller.nextMove();
		} else if (view.getId() == Id.minusbtn) {
			controller.previousMove();
		}
	}

	/**
	 * newInstance always sets arguments, so the orientation toast appears on every normal
	 * creation. Flipped shows the white-up message on a white background, and otherwise the
	 * black-up message on a black one. The accessibility-specific wording is used when
	 * announcements are possible.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			startFen = args.getString("KEY_FEN");
			boardColor = args.getInt("extra_board_color");
			flipped = args.getBoolean("flipped");
			font = args.getInt("fnt");
			if (flipped) {
				int stringId = shouldAnnounce() ? StringRes.acc_position_setup_white_up
						: StringRes.position_setup_white_up;
				showCustomToast(getString(stringId), getActivity(),
						DrawableResIds.curved_bg_white);
			} else {
				int stringId = shouldAnnounce() ? StringRes.acc_position_setup_black_up
						: StringRes.position_setup_black_up;
				showCustomToast(getString(stringId), getActivity(),
						DrawableResIds.curved_bg_black);
			}
		}
		setHasOptionsMenu(true);
		loadAccessibilityFlag();
		controller = new PositionSetupPresenter(this, getContext());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from the host or an earlier inflation from appearing twice.
		menu.clear();
		inflater.inflate(MenuRes.menu_position_setup, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutResIds.fragment_position_setup,
				container, false);
		initBoardViews(rootView);
		return rootView;
	}

	/**
	 * Inverting the pieces resets the board colour before the presenter mirrors the position.
	 * Inverting the coordinates toggles flipped for later presenter calls and redraws the board.
	 * Saving asks for storage permission with request code 1 when it is missing, which
	 * onRequestPermissionsResult matches to retry the save.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == Id.menu_new_board) {
			// Load starting position
			controller.setStartPosition(flipped);
		} else if (id == Id.menu_clear_board) {
			controller.setEmptyPosition(flipped);
		} else if (id == Id.menu_invert_pieces) {
			boardView.setColor(boardColor);
			controller.mirrorBoard(flipped);
		} else if (id == Id.menu_invert_coordinates) {
			flipped = !flipped;
			boardView.setFlipped(flipped);
			controller.redrawBoard();
			boardView.setColor(boardColor);
		} else if (id == Id.menu_save) {
			if (PermissionUtils.hasStoragePermission(getContext())) {
				saveBoardImage();
			} else {
				PermissionUtils.requestStoragePermission(
						(AppCompatActivity) getActivity(), 1);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any denial shows the storage error whatever the request code, while a grant triggers a
		// save only for request code 1.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 1) {
				saveBoardImage();
			}
		} else {
			Toast.makeText(getContext(),
					StringRes.permission_err_read_write_storage,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * An empty or null FEN is left out of the arguments, so onCreate reads null and
	 * onActivityCreated falls back to the standard start position.
	 */
	public static PositionSetupFragment newInstance(String fen, int color,
			boolean flipped, int font) {
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(fen)) {
			args.putString("KEY_FEN", fen);
		}
		args.putInt("extra_board_color", color);
		args.putBoolean("flipped", flipped);
		args.putInt("fnt", font);
		PositionSetupFragment frag = new PositionSetupFragment();
		frag.setArguments(args);
		return frag;
	}

	private void setupCastleBoxes(View rootView) {
		whiteCastleShort = (CheckBox) rootView.findViewById(Id.whitecastleShort);
		whiteCastleShort.setContentDescription(
				getString(StringRes.acc_white_piece, getString(StringRes.acc_short_castle)));

		whiteCastleLong = (CheckBox) rootView.findViewById(Id.whitecastleLong);
		whiteCastleLong.setContentDescription(
				getString(StringRes.acc_white_piece, getString(StringRes.acc_long_castle)));

		blackCastleShort = (CheckBox) rootView.findViewById(Id.blackcastleShort);
		blackCastleShort.setContentDescription(
				getString(StringRes.acc_black_piece, getString(StringRes.acc_short_castle)));

		blackCastleLong = (CheckBox) rootView.findViewById(Id.blackcastleLong);
		blackCastleLong.setContentDescription(
				getString(StringRes.acc_black_piece, getString(StringRes.acc_long_castle)));

		// Filled in the same order as the bits in getCastlingRights and the flag indexes in
		// setCastlingFlags.
		castleBoxes[0] = whiteCastleShort;
		castleBoxes[1] = whiteCastleLong;
		castleBoxes[2] = blackCastleShort;
		castleBoxes[3] = blackCastleLong;
	}

	private void setupMoveControls(View rootView) {
		Button plusMove = (Button) rootView.findViewById(Id.plusbtn);
		plusMove.setOnClickListener(this);
		Button minusMove = (Button) rootView.findViewById(Id.minusbtn);
		minusMove.setOnClickListener(this);

		moveNumberInput = (EditText) rootView.findViewById(Id.etMoveNum);
		// Every numeric edit, including text set by setMoveNumber or resetControls, reaches the
		// presenter through this watcher.
		moveNumberInput.addTextChangedListener(new MoveNumberWatcher(this));
	}

	public boolean confirmClose() {
		// With unsaved changes a dialog decides instead: apply submits through onPositiveClick,
		// discard cancels through onNegativeClick.
		if (controller.isModified()) {
			ConfirmDialogFragment.newInstance(this, -1,
					getString(StringRes.position_setup_discard), StringRes.apply,
					StringRes.discard, 1)
					.show(getChildFragmentManager(), "dlgdis");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void resetControls() {
		sideToMoveGroup.check(Id.radio_white);
		moveNumberInput.setText("1");
	}

	@Override
	public void setMoveNumber(int moveNumber) {
		moveNumberInput.setText(String.valueOf(moveNumber));
	}

	/**
	 * Only PieceTextView children are wired, and their tags must be integer strings because they
	 * are parsed as piece codes. In accessibility mode, a code that the presenter maps to a
	 * drawable replaces the text with that drawable; a result of -1 keeps the text.
	 */
	private void setupPieceViews(ViewGroup layout) {
		int nbPieceViews = layout.getChildCount();
		for (int i = 0; i < nbPieceViews; i++) {
			View pieceTextView = layout.getChildAt(i);
			if (pieceTextView instanceof PieceTextView) {
				pieceTextView.setOnClickListener(this);
				Integer code = Integer.parseInt(pieceTextView.getTag()
						.toString());
				pieceTextView
						.setContentDescription(AccessibilityAnnouncer.describePiece(getContext(), code));
				if (accessibilityEnabled) {
					int drawableId = controller.drawableFor(code);
					if (drawableId != -1) {
						pieceTextView
								.setBackgroundResource(drawableId);
						((PieceTextView) pieceTextView).setText(null);
					}
				}
			}
		}
	}

	// A valid position needs both kings on the board
	private void validateKings(byte[] board) throws NoKingException {
		// Only the presence of codes 16 and 26 matters, so any count of each passes, as long as
		// both appear somewhere in the array.
		boolean whiteKingFound = false;
		boolean blackKingFound = false;
		for (byte piece : board) {
			if (piece == 16) {
				whiteKingFound = true;
			}
			if (piece == 26) {
				blackKingFound = true;
			}
		}
		if (!whiteKingFound || !blackKingFound) {
			throw new NoKingException();
		}
	}

	public void saveBoardImage() {
		// Captures only the board view, not the palette or the controls. Success shows a long
		// toast and failure a short one.
		Bitmap imageTaken = captureBitmap(boardView);
		boolean saved = AppUtils.saveScreenshot(getContext(), imageTaken,
				"AnalyzeThis");
		if (saved) {
			Toast.makeText(getContext(), StringRes.saved_image_to_gallery,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getContext(), StringRes.msg_error_saving_image,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPositiveClick(int requestCode) {
		submitPosition();
	}

	private void loadAccessibilityFlag() {
		// Read in onCreate, before onCreateView builds views whose text and drawables depend on
		// it.
		accessibilityEnabled = AppUtils.isCsepieEnabled(getContext());
	}

	/**
	 * The bitmap takes the view's current size, so the view must already be laid out, since
	 * Bitmap.createBitmap rejects a width or height of 0. The view is laid out again at its own
	 * bounds and then drawn into the canvas.
	 */
	public static Bitmap captureBitmap(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		view.layout(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
		view.draw(canvas);
		return returnedBitmap;
	}

	@Override
	public void onNegativeClick(int token) {
		listener.onCancel();
	}

	/**
	 * Replaces the default toast view with an inflated custom layout centred at the top of the
	 * screen. The background drawable is applied to that layout rather than to the toast.
	 */
	public static void showCustomToast(String message, Activity activity,
			int backgroundId) {
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(LayoutResIds.position_setup_custom_toast,
				null);

		TextView textView = (TextView) layout.findViewById(Id.ps_text_msg);
		textView.setText(message);

		toast.setView(layout);
		layout.setBackgroundResource(backgroundId);
		toast.show();
	}

	@Override
	public void setCastlingFlags(boolean[] flags) {
		for (int i = 0; i < flags.length; i++) {
			castleBoxes[i].setChecked(flags[i]);
		}
	}

	@Override
	public void setWhiteToMove(boolean whiteToMove) {
		// Only false changes the group, so true leaves the current choice in place, such as the
		// white set by resetControls.
		if (!whiteToMove) {
			sideToMoveGroup.check(Id.radio_black);
		}
	}

	@Override
	public void setBoardBytes(byte[] bytes) {
		boardView.setBoard(bytes);
	}

	@Override
	public void setBoardSquare(int x, int y) {
		boardView.setHighlight(x, y);
		boardView.clearHighlight();
	}
}
