/*
 * Keeps a cursor over a shared GameModel tree, together with a live Position that always matches
 * the moves from the root to that cursor. Every navigation call ends in moveTo(), which undoes
 * moves up to the common ancestor and replays the rest. Moves played on getPosition() end in
 * play(), which reuses an existing child or appends a new node. Tree edits call model.changed() so
 * that GameModel renumbers nodes lazily on the next order(). startVariation() and endVariation()
 * keep a stack of cursor nodes, so a reader can feed moves and parentheses in the order they
 * appear.
 */
package chess.game;

import galtetix.move.Move;
import galtetix.position.Position;
import game.listener.MoveListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * A game: tags, a move tree with variations, comments and NAGs, and a cursor on one node with the
 * live position there. Playing a move on getPosition() adds it to the tree at the cursor (or goes
 * to it if it is already there) and moves the cursor onto it. Several Engines may share one
 * GameModel, each with its own cursor.
 */
public class Engine {

    /** 0-based number of the game in the file it was read from. */
    public int gameNo;
    /** Character offset of the game's start in the file it was read from. */
    public long mark;
    /** 1-based line number of the game's first line in the file it was read from. */
    public int startLineNumber;
    /** Ply number of the position at the cursor. */
    public int plyNumber;

    /**
     * Shared with any other Engine built over it; edits made here are seen there too, but this
     * code never moves another Engine's cursor or position.
     */
    private final GameModel model;
    /**
     * The cursor node; pos always holds the position reached by playing the moves from the root
     * down to this node, and moveTo() and play() keep that true by changing both together.
     */
    private GameModel.Node cur;
    /**
     * Replaced only by setTag("FEN"); otherwise the same object is stepped forward and back.
     */
    private GamePosition pos;
    /**
     * Stack of cursor nodes, pushed by startVariation() and popped by endVariation(), one entry
     * for each open parenthesis.
     */
    private final Deque<GameModel.Node> variationMarks = new ArrayDeque<>();

    /** The live position at the cursor; playing on it adds to the game. */
    private final class GamePosition extends Position {

        /** The position of a FEN. */
        GamePosition(String fen) {
            super(fen);
        }

        /** Adds the move to the game at the cursor and moves onto it. */
        @Override
        public void playMove(char move) {
            // Routing through play() means a move made on the object from getPosition() records a
            // node instead of only changing the board.
            play(move);
        }

        /** Plays the move on the position only. */
        void step(char move) {
            // Tree walking must use this rather than playMove(), which would route back into
            // play() and look up or add nodes again.
            super.playMove(move);
        }
    }

    /** An empty game from the standard start position, without tags. */
    public Engine() {
        this(new GameModel());
    }

    /** A second cursor, at the root, over the same game data. */
    public Engine(GameModel model) {
        this.model = model;
        // A null startFen means the standard start, and the cursor starts at the root to match the
        // fresh position.
        this.pos = new GamePosition(model.startFen == null ? Position.START_FEN : model.startFen);
        this.cur = model.root;
    }

    // ---- tags

    /** Value of a tag, or null. */
    public String getTag(String name) {
        return model.tags.get(name);
    }

    /** Sets a tag, or removes it for a null value. "FEN" also sets the start position and puts the cursor there. */
    public void setTag(String name, String value) {
        if ("FEN".equals(name)) {
            // The live position is rebuilt from the new FEN, so the cursor and any open variation
            // marks, which refer to the old position, are reset to the root.
            pos = new GamePosition(value == null ? Position.START_FEN : value);
            model.startFen = value;
            cur = model.root;
            variationMarks.clear();
            // Taken from the position, so it follows the FEN's ply count rather than restarting at
            // 0.
            plyNumber = pos.getPly();
        }
        // The FEN case falls through to here as well, so the FEN tag itself is stored or removed
        // like any other tag.
        if (value == null) {
            model.tags.remove(name);
        } else {
            // Putting an existing name into a LinkedHashMap keeps its first place, so the order of
            // getTagNames() reflects when each tag was first set.
            model.tags.put(name, value);
        }
    }

    /** Names of all tags, in the order they were set. */
    public String[] getTagNames() {
        return model.tags.keySet().toArray(new String[0]);
    }

    /** A tag's value, or the default when it is absent. */
    private String tag(String name, String absent) {
        String value = model.tags.get(name);
        return value == null ? absent : value;
    }

    /** White tag, "?" when unknown. */
    public String getWhite() {
        return tag("White", "?");
    }

    /** Black tag, "?" when unknown. */
    public String getBlack() {
        return tag("Black", "?");
    }

    /** Same as getWhite(). */
    public String getWhiteName() {
        return getWhite();
    }

    /** Same as getBlack(). */
    public String getBlackName() {
        return getBlack();
    }

    /** Event tag, "?" when unknown. */
    public String getEvent() {
        return tag("Event", "?");
    }

    /** Site tag, "?" when unknown. */
    public String getSite() {
        return tag("Site", "?");
    }

    /** Date tag, "????.??.??" when unknown. */
    public String getDate() {
        return tag("Date", "????.??.??");
    }

    /** Round tag, "?" when unknown. */
    public String getRound() {
        return tag("Round", "?");
    }

    /** WhiteElo tag as a number, 0 when absent or not a number. */
    public int getWhiteElo() {
        return number(getTag("WhiteElo"));
    }

    /** BlackElo tag as a number, 0 when absent or not a number. */
    public int getBlackElo() {
        return number(getTag("BlackElo"));
    }

    /** The text as an int, 0 when it is none. */
    private static int number(String text) {
        try {
            // Surrounding spaces are allowed: " 2450 " gives 2450, while "2450?" or "" makes
            // parseInt throw and yields 0.
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Result tag: "1-0", "0-1", "1/2-1/2" or "*" (also when absent). */
    public String getResult() {
        return tag("Result", "*");
    }

    /** Same as getResult(). */
    public String getResultStr() {
        return getResult();
    }

    /** The result as a code: 0 White won, 1 draw, 2 Black won, 3 unfinished or unknown. */
    public int getResultCode() {
        // getResult() never returns null because of its "*" default, so the string switch cannot
        // throw.
        switch (getResult()) {
            case "1-0": return 0;
            case "1/2-1/2": return 1;
            case "0-1": return 2;
            default: return 3;
        }
    }

    /** The Variant tag names Chess960. */
    public boolean isChess960() {
        // Any value containing 960 counts, for example "Chess960" or "chess 960"; an absent tag
        // becomes "" and gives false.
        return tag("Variant", "").contains("960");
    }

    /** The PGN reader met an error in this game (false for games not read from PGN). */
    public boolean hasError() {
        return false;
    }

    /** Character offset where the PGN reader stopped after this game (0 for games not read from PGN). */
    public long getLastMark() {
        return 0;
    }

    /** The game data; its isEmpty() tells whether there is no move. */
    public GameModel getGame() {
        return model;
    }

    /** The game data. */
    public GameModel getTree() {
        return model;
    }

    /** Same as getTree(). */
    public GameModel getModel() {
        return model;
    }

    // ---- game comment

    /** The comment before the first move, or null. */
    public String getGameComment() {
        // The root has no move, so its after-move comment slot holds the text that comes before
        // the first move.
        return model.root.postComment;
    }

    /** Same as getGameComment(). */
    public String getHeaderComment() {
        return getGameComment();
    }

    /** Sets the comment before the first move. */
    public void setGameComment(String comment) {
        model.root.postComment = comment;
    }

    // ---- navigation

    /** Moves the cursor to the node, taking moves back and playing them on the live position. */
    private void moveTo(GameModel.Node target) {
        // First climbs, undoing moves on the live position until the cursor lies on the
        // root-to-target path. The root is an ancestor of every node, so the climb stops there at
        // the latest.
        while (!isAncestorOrSelf(cur, target)) {
            pos.undoMove();
            cur = cur.parent;
        }
        List<GameModel.Node> path = new ArrayList<>();
        // Collects the nodes from the target up to the common ancestor and replays them from the
        // far end, so moves are played top-down. Example: cursor at depth 5 in a variation that
        // branches at depth 2, target at depth 3 on the main line: three undos, then one step.
        for (GameModel.Node n = target; n != cur; n = n.parent) path.add(n);
        for (int k = path.size() - 1; k >= 0; k--) {
            // step() rather than playMove(), so replaying never adds nodes.
            pos.step(path.get(k).move);
            cur = path.get(k);
        }
        // Read from the position, so it counts from the FEN's ply, unlike getCurrentPly(), which
        // gives the depth below the root.
        plyNumber = pos.getPly();
    }

    /** The first node is on the path from the root to the second. */
    private static boolean isAncestorOrSelf(GameModel.Node a, GameModel.Node n) {
        while (n != null && n.depth > a.depth) n = n.parent;
        // The loop lifts n until it is no deeper than a, then the identity check decides. Example:
        // with a at depth 2 and n at depth 5, n climbs three parents and matches only if it
        // arrives at a itself.
        return n == a;
    }

    /** Adds a legal move at the cursor (or finds it among the children) and moves onto it. */
    private void play(char move) {
        // An existing child with the same encoded move is reused, so replaying a known move never
        // creates a duplicate and leaves the numbering unchanged.
        for (GameModel.Node child : cur.children) {
            if (child.move == move) {
                moveTo(child);
                return;
            }
        }
        // The position is stepped before the node is built, because the node stores
        // pos.getLastMove() as the move just made.
        pos.step(move);
        GameModel.Node node = new GameModel.Node(cur, move, pos.getLastMove());
        // Appended last: the first move added below a node becomes its main line, and later ones
        // become variations.
        cur.children.add(node);
        cur = node;
        plyNumber = pos.getPly();
        // Only a new node changes the tree's shape, so only this path invalidates the PGN
        // numbering.
        model.changed();
    }

    /** Cursor to the start position. */
    public void goToRoot() {
        moveTo(model.root);
    }

    /** Same as goToRoot(). */
    public void gotoStart() {
        goToRoot();
    }

    /** Same as goToRoot(). */
    public void goToStart() {
        goToRoot();
    }

    /** Cursor to the last node of its line. */
    public void goToEnd() {
        // Follows first children from the cursor, not from the root, so inside a variation it
        // stops at the end of that variation's line.
        GameModel.Node n = cur;
        while (!n.children.isEmpty()) n = n.children.get(0);
        moveTo(n);
    }

    /** Steps to the next move of the line; false at the end. */
    public boolean goForward() {
        return goToVariation(0);
    }

    /** Same as goForward(), ignoring the result. */
    public void moveForward() {
        goForward();
    }

    /** Steps back one move; nothing at the start. */
    public void goBack() {
        moveBackIfPossible();
    }

    /** Same as goBack(). */
    public void moveBack() {
        moveBackIfPossible();
    }

    /** Steps back one move; false at the start. */
    public boolean moveBackIfPossible() {
        // At the root there is no parent, so nothing moves and false is returned.
        if (cur.parent == null) return false;
        moveTo(cur.parent);
        return true;
    }

    /** Takes back one move by stepping back; nothing at the start. */
    public void undoMove() {
        moveBackIfPossible();
    }

    /** The cursor is not at the start. */
    public boolean canGoBack() {
        return cur.parent != null;
    }

    /** A move follows the cursor. */
    public boolean canGoForward() {
        return !cur.children.isEmpty();
    }

    /** Steps to the i-th move after the cursor (0 the main one); false if there is none. */
    public boolean goToVariation(int i) {
        // An out-of-range index, which includes every index on a leaf, returns false and leaves
        // the cursor where it is.
        if (i < 0 || i >= cur.children.size()) return false;
        moveTo(cur.children.get(i));
        return true;
    }

    /** Number of the cursor's node in PGN order (root 0). */
    public int getIndex() {
        // order() must run first so that cur.index is refreshed after any tree edit; the field
        // alone may be stale.
        model.order();
        return cur.index;
    }

    /** Same as getIndex(). */
    public int currentIndex() {
        return getIndex();
    }

    /** Same as getIndex(). */
    public int getCurrentNodeIndex() {
        return getIndex();
    }

    /** Same as getIndex(). */
    public int getCurrentNodeId() {
        return getIndex();
    }

    /** Cursor to the node with that number; nothing for a number out of range. */
    public void goToIndex(int index) {
        List<GameModel.Node> order = model.order();
        // Numbers beyond the current numbering are ignored rather than thrown.
        if (index >= 0 && index < order.size()) moveTo(order.get(index));
    }

    /** Same as goToIndex(). */
    public void setCurrentIndex(int index) {
        goToIndex(index);
    }

    /** Number of the last node of the main line. */
    public int lastIndex() {
        model.order();
        // Integer.MAX_VALUE only means "no ply limit", so this is the last main-line node,
        // numbered after order() has refreshed the indexes.
        return mainLineNode(Integer.MAX_VALUE).index;
    }

    /** The main-line node at the ply, or the last one if the line is shorter. */
    private GameModel.Node mainLineNode(int ply) {
        GameModel.Node n = model.root;
        // Stops at the requested ply or at a leaf, whichever comes first, so a ply past the end
        // gives the last main-line node.
        for (int k = 0; k < ply && !n.children.isEmpty(); k++) n = n.children.get(0);
        return n;
    }

    /** Plies from the start to the cursor. */
    public int getCurrentPly() {
        // Depth below the root, so a game started from a FEN still reports 0 at its first
        // position, unlike plyNumber.
        return cur.depth;
    }

    /** Same as getCurrentPly(). */
    public int getNodeId() {
        return getCurrentPly();
    }

    /** Same as getCurrentPly(). */
    public int getCurrentNode() {
        return getCurrentPly();
    }

    /** Cursor to the main-line node at that ply from the start; nothing when out of range. */
    public void goToNode(int ply) {
        // Both ply 0, the root, and getTotalPlies(), the last main-line node, are accepted.
        if (ply >= 0 && ply <= getTotalPlies()) moveTo(mainLineNode(ply));
    }

    /** Number of plies in the main line. */
    public int getTotalPlies() {
        return mainLineNode(Integer.MAX_VALUE).depth;
    }

    /** Same as getTotalPlies(). */
    public int plyCount() {
        return getTotalPlies();
    }

    /** Same as getTotalPlies(). */
    public int getPlyCount() {
        return getTotalPlies();
    }

    /** Number of the last move played, (ply + 1) / 2 with the ply counted from the FEN. */
    public int getMoveNumber() {
        // Example: ply 1 gives 1, ply 2 also gives 1, and ply 3 gives 2.
        return (pos.getPly() + 1) / 2;
    }

    /** Same as getMoveNumber(). */
    public int getCurrentMoveNumber() {
        return getMoveNumber();
    }

    /** Same as getMoveNumber(). */
    public int moveNumber() {
        return getMoveNumber();
    }

    // ---- moves at the cursor

    /** The live position at the cursor. */
    public Position getPosition() {
        return pos;
    }

    /** The move that led to the cursor, null at the start. */
    public Move getLastMove() {
        return cur.played;
    }

    /** Same as getLastMove(). */
    public Move lastMove() {
        return cur.played;
    }

    /** Same as getLastMove(). */
    public Move getCurrentMove() {
        return cur.played;
    }

    /** The next main-line move, or null at the end. */
    public Move getMove() {
        return getNextMove(0);
    }

    /** The i-th move after the cursor (0 the main one), or null. */
    public Move getNextMove(int i) {
        // Child 0 is the main continuation; a negative or too large index gives null.
        return i >= 0 && i < cur.children.size() ? cur.children.get(i).played : null;
    }

    /** The next main-line move encoded, or '\0' at the end. */
    public char getNextMoveChar() {
        // '\0' is the same value the root node stores as its move.
        return cur.children.isEmpty() ? '\0' : cur.children.get(0).move;
    }

    /** The main-line move played from the cursor's position, encoded, or '\0' at the end. */
    public char getPreviousMove() {
        return getNextMoveChar();
    }

    /** Number of moves after the cursor. */
    public int getVariationCount() {
        return cur.children.size();
    }

    /** The moves after the cursor, encoded, main one first. */
    public char[] getVariationMoves() {
        char[] moves = new char[cur.children.size()];
        for (int k = 0; k < moves.length; k++) moves[k] = cur.children.get(k).move;
        return moves;
    }

    /** The encoded move is legal at the cursor. */
    public boolean canPlay(int move) {
        // The int is compared with each encoded legal move, so an int outside the char range can
        // never match.
        for (char m : pos.getLegalMoves()) {
            if (m == move) return true;
        }
        return false;
    }

    // ---- variations and deleting

    /** Some move has an alternative. */
    public boolean hasVariations() {
        // Iterates the numbered list, which holds every node including those inside variations, so
        // nested alternatives are found too.
        for (GameModel.Node n : model.order()) {
            if (n.children.size() > 1) return true;
        }
        return false;
    }

    /** Deletes every variation, keeping the main line; a cursor inside one goes back to the main line. */
    public void removeVariations() {
        for (GameModel.Node n : new ArrayList<>(model.order())) {
            while (n.children.size() > 1) n.children.remove(n.children.size() - 1);
        }
        model.changed();
        // The cursor may sit in a removed branch, so it is moved to the nearest node still
        // attached.
        leaveDeletedNodes();
    }

    /** Takes the cursor back to the deepest node still in the tree. */
    private void leaveDeletedNodes() {
        GameModel.Node keep = cur;
        // Removed nodes keep their parent links, so this walk still reaches the root. Each
        // detached link sets keep to the node above it, and the last one set is the highest cut,
        // whose parent is the deepest node still in the tree. Example: a cursor at depth 6 below a
        // branch cut at depth 3 ends up on the depth-2 node.
        for (GameModel.Node n = cur; n.parent != null; n = n.parent) {
            if (!n.parent.children.contains(n)) keep = n.parent;
        }
        // moveTo() can undo its way out of detached nodes because it follows only parent links.
        moveTo(keep);
    }

    /** PGN "(": the next move played becomes an alternative to the last one; the cursor steps back. */
    public void startVariation() {
        // The pushed node is where endVariation() will return. Stepping back makes the next move
        // played a new child of the parent, that is, an alternative. Example: after 1. e4, "("
        // goes back to the root, d4 and d5 go into a variation, and ")" restores the e4 node so
        // that e5 follows it.
        variationMarks.push(cur);
        moveBackIfPossible();
    }

    /** PGN ")": the cursor returns to where the matching startVariation() found it. */
    public void endVariation() {
        // An unmatched ")" is ignored.
        if (!variationMarks.isEmpty()) moveTo(variationMarks.pop());
    }

    /** The first node of the innermost variation that holds the cursor, or null on the main line. */
    private GameModel.Node variationStart() {
        for (GameModel.Node n = cur; n.parent != null; n = n.parent) {
            // The first node found that is not child 0 starts the innermost variation; branch
            // points higher up do not matter.
            if (n.parent.children.indexOf(n) > 0) return n;
        }
        return null;
    }

    /** The place of the cursor's line among its siblings: 0 on the main line, above 0 in a variation that can be promoted. */
    public int getVariationIndex() {
        GameModel.Node n = variationStart();
        // Example: with children [A, B, C] and the cursor somewhere under C, this gives 2.
        return n == null ? 0 : n.parent.children.indexOf(n);
    }

    /** Promotes the variation the cursor is in: it changes places with the line it branches from. */
    public void promoteVariation() {
        GameModel.Node n = variationStart();
        if (n != null) {
            List<GameModel.Node> siblings = n.parent.children;
            // Only the two entries swap, and other siblings keep their places. Example: [A, B, C]
            // with n = C becomes [C, B, A]. The cursor and position stay valid because the nodes
            // themselves are unchanged.
            siblings.set(siblings.indexOf(n), siblings.get(0));
            siblings.set(0, n);
            model.changed();
        }
    }

    /** Deletes the variation the cursor is in; the cursor goes back to where it branches. */
    public void deleteVariation() {
        GameModel.Node n = variationStart();
        if (n != null) {
            // The removed node keeps its parent link, so moveTo() can still climb out of the
            // detached branch.
            n.parent.children.remove(n);
            model.changed();
            moveTo(n.parent);
        }
    }

    /** Deletes the move at the cursor with everything after it; the cursor steps back. */
    public void stop() {
        // The node is saved first because stepping back changes cur; at the root nothing is
        // deleted.
        GameModel.Node n = cur;
        if (moveBackIfPossible()) {
            cur.children.remove(n);
            model.changed();
        }
    }

    /** Deletes every move after the cursor. */
    public void halt() {
        // The cursor stays where it is, so here it never ends up inside removed nodes.
        cur.children.clear();
        model.changed();
    }

    /** Keeps the variations (no-op). */
    public void clearVariations() {
    }

    /** No-op. */
    public void markVariationStart() {
    }

    // ---- comments and NAGs of the cursor's node

    /** Comment after the move at the cursor, or null. */
    public String getComment() {
        return cur.postComment;
    }

    /** Same as getComment(). */
    public String getFullComment() {
        return cur.postComment;
    }

    /** Same as getComment(). */
    public String getPostMoveComment() {
        return cur.postComment;
    }

    /** Replaces the comment after the move at the cursor. */
    public void setComment(String comment) {
        cur.postComment = comment;
    }

    /** Same as setComment(). */
    public void replaceComment(String comment) {
        setComment(comment);
    }

    /** Same as setComment(). */
    public void setPostMoveComment(String comment) {
        setComment(comment);
    }

    /** Adds to the comment after the move at the cursor, after a space if there is one. */
    public void addComment(String comment) {
        // Example: "good" followed by "but slow" becomes "good but slow"; when no comment is there
        // yet, the new one is stored as given.
        cur.postComment = cur.postComment == null ? comment : cur.postComment + " " + comment;
    }

    /** Deletes the comment after the move at the cursor. */
    public void removeComment() {
        cur.postComment = null;
    }

    /** Same as removeComment(). */
    public void removePostMoveComment() {
        removeComment();
    }

    /** Comment before the move at the cursor, or null. */
    public String getPreMoveComment() {
        return cur.preComment;
    }

    /** Sets the comment before the move at the cursor; "" deletes it. */
    public void setPreMoveComment(String comment) {
        // Normalised to null, so readers such as print() need only a null check.
        cur.preComment = comment == null || comment.isEmpty() ? null : comment;
    }

    /** NAGs of the cursor's node (a copy), or null. */
    public char[] getNags() {
        // Cloned, so a caller changing the array does not change the node.
        return cur.nags == null ? null : cur.nags.clone();
    }

    /** Same as getNags(). */
    public char[] getSymbols() {
        return getNags();
    }

    /** Adds a NAG to the cursor's node; 0 and one already there are ignored. */
    public void addNag(char nag) {
        // Duplicates are refused, so each NAG appears at most once on a node.
        if (nag == 0 || hasNag(nag)) return;
        // Grows the array by one each time. Example: {1} with 14 added becomes {1, 14}.
        char[] nags = cur.nags == null ? new char[1] : Arrays.copyOf(cur.nags, cur.nags.length + 1);
        nags[nags.length - 1] = nag;
        cur.nags = nags;
    }

    /** Same as addNag(). */
    public void addSymbol(char nag) {
        addNag(nag);
    }

    /** The cursor's node has the NAG. */
    private boolean hasNag(char nag) {
        // Wrapping the array in a String lets indexOf search it for the char.
        return cur.nags != null && new String(cur.nags).indexOf(nag) >= 0;
    }

    /** Removes a NAG from the cursor's node. */
    public void removeNag(char nag) {
        if (!hasNag(nag)) return;
        // replace() drops the char wherever it appears; an emptied list becomes null, so getNags()
        // then returns null rather than an empty array.
        String rest = new String(cur.nags).replace(String.valueOf(nag), "");
        cur.nags = rest.isEmpty() ? null : rest.toCharArray();
    }

    /** Same as removeNag(). */
    public void appendCharacter(char nag) {
        removeNag(nag);
    }

    // ---- walks

    /**
     * Walks the whole game from the start in PGN order and puts the cursor back afterwards. For
     * each move the cursor is on its node, and the visitor gets the ply before the move and the
     * variation depth (0 main line); a variation is announced with the depth of the line it
     * branches from, after that line's move and before its continuation. Without variations only
     * the main line is walked.
     */
    public void traverse(MoveVisitor visitor, boolean withVariations) {
        // Saved because every visit() moves the cursor; moving back afterwards also restores the
        // live position.
        GameModel.Node saved = cur;
        walk(model.root, 0, visitor, withVariations);
        moveTo(saved);
    }

    /** The same walk for a MoveListener. */
    public void addListener(final MoveListener listener, boolean withVariations) {
        traverse(new MoveVisitor() {
            /** Passes the move on. */
            @Override
            public void appendMove(Move move, char[] nags, String before, String after, int ply, int depth) {
                listener.onMove(move, nags, before, after, ply, depth);
            }

            /** Passes the variation start on. */
            @Override
            public void startVariation(int depth) {
                listener.onVariationStart(depth);
            }

            /** Passes the variation end on. */
            @Override
            public void endVariation(int depth) {
                listener.onVariationEnd(depth);
            }
        }, withVariations);
    }

    /** Walks the line that continues after the node, at the given depth. */
    private void walk(GameModel.Node n, int depth, MoveVisitor visitor, boolean withVariations) {
        while (!n.children.isEmpty()) {
            // Same order as GameModel.number(): the main move first, then each alternative with
            // its whole line one level deeper, then the main line goes on.
            GameModel.Node main = n.children.get(0);
            visit(main, depth, visitor);
            // Lines are followed by the loop and variations by recursion, so the recursion depth
            // grows only with the nesting of variations.
            for (int k = 1; withVariations && k < n.children.size(); k++) {
                GameModel.Node alt = n.children.get(k);
                visitor.startVariation(depth);
                visit(alt, depth + 1, visitor);
                // Passes true because this branch runs only when variations were asked for.
                walk(alt, depth + 1, visitor, true);
                visitor.endVariation(depth);
            }
            n = main;
        }
    }

    /** Puts the cursor on the node and reports its move. */
    private void visit(GameModel.Node node, int depth, MoveVisitor visitor) {
        // The cursor must be on the node so that pos reflects its move; the ply before the move is
        // then the position's ply minus one.
        moveTo(node);
        // NAGs are cloned, so the visitor cannot change the node.
        visitor.appendMove(node.played, node.nags == null ? null : node.nags.clone(),
                node.preComment, node.postComment, pos.getPly() - 1, depth);
    }
}
