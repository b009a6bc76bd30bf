/*
 * Shows one puzzle on a board. onCreate reads the PuzzleVO from the intent, or a built-in default,
 * builds a PuzzleController and wires up the buttons. The controller calls back through PuzzleView
 * to draw positions, report wrong moves, mark the puzzle solved and remove lives. updateUi passes
 * each board update to controller.scheduleReply. The status, failCount and start and end times are
 * logged once in onStop, and the share bar widens with an animation on a solve or from the third
 * mistake.
 */
package com.dorvinex.common.puzzles;

import android.animation.ValueAnimator;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.chess.util.AppUtils;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.RawRes;
import app.chess.util.StringRes;
import com.dorvinex.common.ui.ParentBoardActivity;
import com.dorvinex.common.util.ShareUtils;
import com.dorvinex.common.views.NewBaseBoardView;
import com.dorvinex.common.views.ParentBoardView;

public class PuzzleGameActivity extends ParentBoardActivity implements
        PuzzleView, View.OnClickListener {

    private NewBaseBoardView boardView;
    private int boardColor;
    private PuzzleController controller;
    private View solvedView;
    private TextView subtitleView;
    LinearLayout shareLayout;
    private ImageButton shareButton;
    private ImageButton watchButton;
    private ImageButton analyzeButton;
    private ImageView lifeIcon3;
    private ImageView lifeIcon2;
    private ImageView lifeIcon1;
    private int soundId;
    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * 0 until a wrong move sets it to -1 or a solve sets it to 1; the last event wins and is what
     * onStop logs.
     */
    private int status;
    private long startTime;
    /**
     * Stamped by each wrong move and by the solve; if it is still 0, onStop uses the stop time
     * instead.
     */
    private long endTime;
    private int failCount;
    /**
     * Makes the onStop stats event fire at most once per activity instance, even if the activity
     * stops again.
     */
    private boolean statsLogged;
    private PuzzleVO puzzle;

    private void share() {
        String text = PuzzleDescriptions.describePuzzle(this, puzzle);
        ShareUtils.shareImage(this, text, puzzle.fen,
                boardView, "chess_puzzle.png");
    }

    private void watch() {
        AppUtils.openUrl(this, puzzle.url);
    }

    private void logEvent(String v) {
        AppUtils.logAnalyticsEvent(this, "POTD", new String[]{v}, new Object[]{puzzle.id});
    }

    private void playSound(int id) {
        // Plays only in normal ringer mode, so silent and vibrate skip the sound.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundPool.play(id, 1, 1, 0, 0, 1);
        }
    }

    @Override
    protected void updateUi() {
        // scheduleReply posts a PuzzleMoveTask after 500 ms, which checks the move that was just
        // played.
        controller.scheduleReply();
        boardView.setHighlight(-1, -1);
    }

    @Override
    public void onClick(View v) {
        // Each button also logs an event named by its action, with puzzle.id as the value.
        int viewId = v.getId();
        if (viewId == Id.watchicon) {
            watch();
            logEvent("view");
        } else if (viewId == Id.shareicon) {
            share();
            logEvent("share");
        } else if (viewId == Id.analyzethis) {
            analyze();
            logEvent("analyze");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logScreenView(this, "POTD", "PuzzleGameActivity");
        startTime = System.currentTimeMillis();
        setContentView(LayoutResIds.puzzle_board);
        // Read from the key_pz_vo extra; when the extra is missing, the built-in default puzzle is
        // used.
        puzzle = getIntent().getParcelableExtra("key_pz_vo");
        if (puzzle == null) {
            puzzle = createDefaultPuzzle();
        }
        boardView = (NewBaseBoardView) findViewById(Id.boardView);
        boardView.showCoordinates = true;
        boardColor = getIntent().getIntExtra("key_bo_co", 0);
        // The constructor already draws the first position through setPosition and setFlipped,
        // which read boardView and boardColor, so both must be set before this line.
        controller = new PuzzleController(this, puzzle);
        // game is null when the PGN could not be parsed; the activity finishes and returns before
        // the other views and the sound pool are created.
        if (controller.game == null) {
            Toast.makeText(this, StringRes.error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ((TextView) findViewById(Id.tvTitle)).setText(puzzle.title);
        subtitleView = (TextView) findViewById(Id.tvSubTitle);
        subtitleView.setText(puzzle.subtitle);
        solvedView = findViewById(Id.imgSolved);
        shareLayout = (LinearLayout) findViewById(Id.sharelayout);
        watchButton = (ImageButton) findViewById(Id.watchicon);
        shareButton = (ImageButton) findViewById(Id.shareicon);
        analyzeButton = (ImageButton) findViewById(Id.analyzethis);
        lifeIcon1 = (ImageView) findViewById(Id.life1);
        lifeIcon2 = (ImageView) findViewById(Id.life2);
        lifeIcon3 = (ImageView) findViewById(Id.life3);
        // Allows up to 5 simultaneous streams on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, RawRes.dingling_mod, 1);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        watchButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        analyzeButton.setOnClickListener(this);
        status = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when a puzzle that can't be read closed the screen before the pool was made.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!statsLogged) {
            if (endTime == 0) {
                endTime = System.currentTimeMillis();
            }
            // Whole seconds, truncated: 95400 ms gives 95.
            int duration = (int) ((endTime - startTime) / 1000); // duration in
            // seconds
            AppUtils.logAnalyticsEvent(this, "POTD",
                    new String[]{"id", "duration", "fail_cnt", "status",
                            "fen"},
                    new Object[]{puzzle.id, duration, failCount, status,
                            puzzle.fen});
            statsLogged = true;
        }
    }

    @Override
    protected ParentBoardView getBoardView() {
        return boardView;
    }

    @Override
    protected boolean isInteractive() {
        // The board accepts moves only while the controller reports the puzzle as ongoing.
        return controller.isPuzzleOngoing();
    }

    void expandShareLayout() {
        // Animates from the current measured width to six times the share button width; a 48 px
        // button gives 288 px.
        ValueAnimator animator = ValueAnimator.ofInt(shareLayout.getMeasuredWidth(), shareButton.getWidth() * 6);
        animator.addUpdateListener(new ButtonWidthAnimatorListener(this));
        animator.addListener(new ButtonWidthEndListener(this));
        animator.setDuration(500);
        animator.start();
    }

    /**
     * puzzle.fen goes into the FEN tag and puzzle.moves is the movetext from that position, as
     * buildGame expects.
     */
    private PuzzleVO createDefaultPuzzle() {
        PuzzleVO p = new PuzzleVO();
        p.id = "moreno-ruiz-vs-keller-2nd-san-cristobal-8-sep-2019";
        p.fen = "r1b2rk1/3n1ppp/pq2p3/1pb1B3/3N4/3B1Q2/PPP2PPP/3RR1K1 w - - 0 18";
        p.subtitle = "White to play and win";
        p.moves = "18. Bxh7+ Kxh7 19. Qh5+ Kg8 20. Bxg7 f6 21. Qg6 Rf7 22. Bh6+ Kh8 23. Qxf7 1-0";
        p.title = "Moreno Ruiz vs Keller, 2nd San Cristobal, 8-Sep-2019";
        return p;
    }

    private void analyze() {
        // Opens analysis at puzzle.fen, the puzzle's starting position, keeping the current flip
        // and board color.
        AppUtils.openBoardActivity(this, puzzle.fen, boardView.isFlipped(), boardColor);
    }

    @Override
    public void setPosition(byte[] position) {
        boardView.setColor(boardColor);
        boardView.setBoard(position);
        // Keeps settings.boardFlipped in step with the view after each redraw.
        settings.boardFlipped = boardView.isFlipped();
        boardView.invalidate();
    }

    @Override
    public void setFlipped(boolean flipped) {
        boardView.setFlipped(flipped);
        boardView.invalidate();
        settings.boardFlipped = flipped;
    }

    @Override
    public void onWrongMove() {
        Toast.makeText(getApplicationContext(), StringRes.puzzle_wrong_move, Toast.LENGTH_SHORT).show();
        // A later solve overwrites this with 1, and each wrong move moves endTime forward.
        status = -1;
        endTime = System.currentTimeMillis();
        failCount++;
    }

    @Override
    public void onSolved() {
        solvedView.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.GONE);
        expandShareLayout();
        playSound(soundId);
        status = 1;
        endTime = System.currentTimeMillis();
    }

    @Override
    public void setLives(int mistakes) {
        final ImageView[] lives = new ImageView[] { lifeIcon1, lifeIcon2,
                lifeIcon3 };
        // From the third mistake on, the share bar opens as it does on a solve.
        if (mistakes > 2) {
            expandShareLayout();
        }
        // Hides the first min(3, mistakes) icons, e.g. 2 mistakes hides lifeIcon1 and lifeIcon2; 0
        // hides none, and icons already hidden stay hidden.
        int max = Math.min(lives.length, mistakes);
        for (int i = 0; i < max; i++) {
            lives[i].setVisibility(View.GONE);
        }
    }

}
