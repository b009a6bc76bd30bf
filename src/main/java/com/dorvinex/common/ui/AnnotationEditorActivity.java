/*
 * Edits the annotations of the current move in the shared game PgnGameUtil.currentGame: the
 * comment after the move, the comment before it, and NAG symbols chosen from two spinners. A
 * spinner choice is written to the game at once through applySymbolChoice. Comment text is written
 * only by saveComments, which runs on the apply button and on back. After each change the game is
 * reloaded and the notation view is re-rendered from PgnGameUtil.getGameText. On back, the node id
 * received in the "last_node" extra is returned unchanged as the result.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;

import app.chess.util.AppUtils;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.MiscResIds;
import app.chess.util.StringRes;
import app.chess.util.AnnotationMenuRes;

import chess.game.Engine;

import com.dorvinex.common.controller.LoadListener;
import com.dorvinex.common.controller.PgnGameUtil;

public class AnnotationEditorActivity extends CommonActivity implements LoadListener,
        AdapterView.OnItemSelectedListener {

    // selection counts per spinner; the first selection event of each is ignored
    private int symbolSelections, positionSelections;

    /**
     * Node id from the starting intent, -1 if absent; onBackPressed hands it back as is.
     */
    private int lastNode;
    private EditText postMoveComment, preMoveComment;
    private TextView notationView;
    private Spinner symbolSpinner, positionSpinner;

    private boolean hasText(String s) {
        return !AppUtils.isNullOrEmpty(s);
    }

    /**
     * Only the text before "(" in the chosen entry is kept, trimmed, so an entry "!! (text)"
     * yields "!!"; an entry without "(" yields an empty symbol and only clears. Every NAG on the
     * move whose symbol is found in the array arrayId is removed first, which keeps at most one
     * symbol per spinner group and leaves the other spinner's symbols alone. The chosen symbol is
     * then added and the game reloaded so the notation shows it.
     */
    public void applySymbolChoice(AdapterView<?> adapterView, View view, int position, long id, int arrayId) {
        Engine game = PgnGameUtil.currentGame;
        String symbol = (String) adapterView.getItemAtPosition(position);
        int i = symbol.indexOf('(');
        if (i > -1) symbol = symbol.substring(0, i).trim();
        else symbol = "";
        char[] nags = game.getNags();
        if (nags != null) {
            for (int j = 0; j < nags.length; j++) {
                String iSymbol = galtetix.position.NAG.toSymbol(nags[j]);
                if (findSymbolIndex(iSymbol, AnnotationEditorActivity.this, arrayId) != -1) {
                    PgnGameUtil.currentGame.removeNag(nags[j]);
                }
            }
        }
        if (!TextUtils.isEmpty(symbol)) {
            game.addNag(galtetix.position.NAG.fromSymbol(symbol));
        }
        PgnGameUtil.reloadCurrentGame(this, false);
        notationView.setText(PgnGameUtil.getGameText());
    }

    public void applyChanges(View view) {

        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Comments are saved before the reload so the re-rendered notation includes them.
        saveComments();

        PgnGameUtil.reloadCurrentGame(this, false);
        notationView.setText(PgnGameUtil.getGameText());

    }

    @Override
    public void onLoadComplete(boolean b) {
        notationView.setText(PgnGameUtil.getGameText());
        refreshViews();
    }

    @Override
    public void onBackPressed() {
        // Saving first keeps any text still pending in either field from being lost when the
        // activity closes.
        saveComments();
        Intent intent = new Intent();
        intent.putExtra("last_node", lastNode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(LayoutResIds.annotation_editor);
        Intent intent = getIntent();
        lastNode = intent.getIntExtra("last_node", -1);

        notationView = (TextView) findViewById(Id.tvNotation);
        PgnGameUtil.reloadCurrentGame(this, false);
        notationView.setText(PgnGameUtil.getGameText());
        notationView.setText(PgnGameUtil.pgnText);
        notationView.setFocusable(false);
        notationView.setMovementMethod(LinkMovementMethod.getInstance());

        symbolSpinner = (Spinner) findViewById(Id.spinner_symbols);
        symbolSpinner.setOnItemSelectedListener(this);
        positionSpinner = (Spinner) findViewById(Id.spinner_symbols_position);
        positionSpinner.setOnItemSelectedListener(this);

        postMoveComment = (EditText) findViewById(Id.editPostMoveComment);
        preMoveComment = (EditText) findViewById(Id.editPreMoveComment);

        // Without a current game there is nothing to edit, so the activity closes and shows an
        // error toast.
        if (PgnGameUtil.currentGame != null) {
            refreshViews();
        }
        else {
            finish();
            Toast.makeText(this, StringRes.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(AnnotationMenuRes.menu_annotation_editor, menu);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Android delivers an initial selection callback for each spinner once it is laid out, and
        // skipping the first event per spinner keeps that callback from rewriting the move's NAGs.
        // Any spinner other than the symbol spinner is treated as the position spinner.
        if (adapterView.getId() == Id.spinner_symbols) {
            symbolSelections++;
            if (symbolSelections > 1) {
                applySymbolChoice(adapterView, view, position, id, MiscResIds.annotation_symbols);
            }
        } else {
            positionSelections++;
            if (positionSelections > 1) {
                applySymbolChoice(adapterView, view, position, id, MiscResIds.annotation_symbols_position);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Clears the fields and resets both spinners, then replaces the current game with the copy
        // from copyGameForSaving before reloading. The emptied comment fields reach the game only
        // when saveComments next runs.
        if (menuItem.getItemId() == Id.menu_remove_annotations) {
            clearComments();
            PgnGameUtil.currentGame = PgnGameUtil.copyGameForSaving(this, PgnGameUtil.currentGame);
            PgnGameUtil.reloadCurrentGame(this, false);
            notationView.setText(PgnGameUtil.getGameText());
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * An empty post-move field removes that comment, while an empty pre-move field stores an empty
     * string instead.
     */
    public void saveComments() {
        Editable editText = postMoveComment.getText();
        Engine game = PgnGameUtil.currentGame;
        if (!TextUtils.isEmpty(editText)) {
            game.setPostMoveComment(editText.toString());
        } else game.removePostMoveComment();

        editText = preMoveComment.getText();
        if (!TextUtils.isEmpty(editText)) {
            game.setPreMoveComment(editText.toString());
        }
        else game.setPreMoveComment("");

       game.getModel().getMoveTree().print(System.out);
    }

    void clearComments() {
        postMoveComment.setText("");
        preMoveComment.setText("");
        positionSpinner.setSelection(0);
        symbolSpinner.setSelection(0);
    }

    /**
     * Copies the current move's state into the views: the comments into the two fields (cursor at
     * the end of the post-move text), the move into both hints, and each NAG into the spinner
     * whose array holds its symbol.
     */
    public void refreshViews() {
        Engine game = PgnGameUtil.currentGame;
        final galtetix.move.Move move = game.getLastMove();

        String s = game.getPostMoveComment();
        if (s != null) {
            postMoveComment.setText(s);
            postMoveComment.setSelection(s.length());
        } else {
            postMoveComment.setText("");
        }
        s = game.getPreMoveComment();
        int nodeId = game.getCurrentNodeId();
        preMoveComment.setText(s);

        if (move != null) {
            postMoveComment.setHint(getString(StringRes.post_move_comment) + " " + move);
            preMoveComment.setHint(getString(StringRes.pre_move_comment) + " " + move);
        }
        // binarySearch assumes PgnGameUtil.nodeIds is sorted ascending; the pre-move field shows
        // only for nodes in that list or when a pre-move comment already exists.
        if (Collections.binarySearch(PgnGameUtil.nodeIds, nodeId) >= 0 || hasText(s)) {
            preMoveComment.setVisibility(View.VISIBLE);
        } else preMoveComment.setVisibility(View.GONE);

        // Both spinners start at entry 0; if several NAGs fall in the same array, the last one
        // returned by getNags sets the selection.
        symbolSpinner.setSelection(0);
        positionSpinner.setSelection(0);

        char[] symbols = game.getNags();

        if (symbols != null && symbols.length > 0) {
            for (int i = 0; i < symbols.length; i++) {
                String symbol = galtetix.position.NAG.toSymbol(symbols[i]);
                int index =  findSymbolIndex(symbol, this, MiscResIds.annotation_symbols);
                if (index != -1) {
                    symbolSpinner.setSelection(index);
                }
                index = findSymbolIndex(symbol, this, MiscResIds.annotation_symbols_position);
                if (index != -1) {
                    positionSpinner.setSelection(index);
                }
            }
        }
    }

    /**
     * Compares symbol with the trimmed text before "(" of each array entry and returns the first
     * matching index, or -1. For entries "!? (x)" and "!! (y)" and symbol "!!" it returns 1.
     */
    public static int findSymbolIndex(String symbol, Context context, int arrayId) {
        int index = -1;
        String[] symbols = context.getResources().getStringArray(arrayId);
        for (int i = 0; i < symbols.length; i++) {
            String string = symbols[i].substring(0, symbols[i].indexOf('(')).trim();
            if (string.equals(symbol)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onProgress(int n) {
    }

    @Override
    public void onClear() {
    }


}
