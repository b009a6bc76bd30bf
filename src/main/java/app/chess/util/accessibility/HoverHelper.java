/*
 * Maps the board view's pixels onto 64 virtual view ids that equal board array indexes, id = row *
 * 8 + col, treating the board as a square grid from the view's top-left corner.
 * ExploreByTouchHelper asks getVirtualViewAt which id lies under a hover, getVisibleVirtualViews
 * for the whole list, onPopulateNodeForVirtualView for each node's text and bounds, and
 * onPerformActionForVirtualView when the user activates one. All four read squareSize and board
 * from the view at call time, so they follow layout and position changes without being told.
 */
package app.chess.util.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.view.MotionEvent;

import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.views.BaseBoardView;

import java.util.List;

/**
 * Gives each of the 64 squares of a board view to TalkBack as a virtual view, spoken as its square
 * name and piece; a double tap on a square taps the board there.
 */
public class HoverHelper extends ExploreByTouchHelper {

    private final Context context;
    private final BaseBoardView boardView;

    public HoverHelper(Context context, BaseBoardView boardView) {
        super(boardView);
        this.context = context;
        this.boardView = boardView;
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        int size = boardView.squareSize;
        // squareSize may be 0 before layout; negatives are rejected before the cast because (int)
        // truncates toward zero and would map -0.5 onto column or row 0.
        if (size <= 0 || x < 0 || y < 0) {
            return INVALID_ID;
        }
        // Example: squareSize 60 and a point at (130, 50) give col 2, row 0 and id 2; points past
        // the eighth column or row fall off the board.
        int col = (int) (x / size);
        int row = (int) (y / size);
        if (col > 7 || row > 7) {
            return INVALID_ID;
        }
        return row * 8 + col;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        // Every square is listed, empty or not, so TalkBack can step through all 64.
        for (int i = 0; i < 64; i++) {
            virtualViewIds.add(i);
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        int col = virtualViewId % 8;
        int row = virtualViewId / 8;
        // With no board array every square reads as empty (0).
        int piece = boardView.board != null ? boardView.board[virtualViewId] : 0;
        node.setContentDescription(AccessibilityAnnouncer.describeSquare(context, piece, col, row, boardView.isFlipped()));
        // At least one pixel per square, so the bounds stay non-empty before the board has a size.
        int size = Math.max(boardView.squareSize, 1);
        node.setBoundsInParent(new Rect(col * size, row * size, (col + 1) * size, (row + 1) * size));
        // Declaring ACTION_CLICK is what lets a double tap reach onPerformActionForVirtualView.
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
    }

    /**
     * A click is handed to the board as a touch lifted at the square's centre, so the board's own
     * touch and click listeners find the square as they do for a finger.
     */
    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            // Returning false reports every other action as not handled here.
            return false;
        }
        int size = boardView.squareSize;
        // Example: size 60 and id 10 (col 2, row 1) give x 150 and y 90, the centre of that
        // square.
        float x = (virtualViewId % 8) * size + size / 2f;
        float y = (virtualViewId / 8) * size + size / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        // A down and an up at the same point and time read as a tap; both events are recycled
        // afterwards because obtain takes them from a shared pool.
        boardView.dispatchTouchEvent(down);
        boardView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // The square's piece may have changed, so its node is rebuilt and TalkBack gets the new
        // description.
        invalidateVirtualView(virtualViewId);
        return true;
    }
}
