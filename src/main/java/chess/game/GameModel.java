/*
 * Holds one game's tags, optional start FEN and move tree, and numbers the nodes lazily. Engines
 * edit the tree directly and call changed(), and order() rebuilds the PGN-order list and each
 * node's index only when the version has moved on since the last rebuild. Nodes link up through
 * parent and down through children, with child 0 as the line's continuation. Node.print() writes
 * the tree as indented text.
 */
package chess.game;

import galtetix.move.Move;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of one game, shared by every Engine made over it: tags, start position and the move
 * tree. Nodes are numbered in PGN order (a move, then its alternatives with their lines, then its
 * continuation), the root being 0.
 */
public class GameModel {

    /**
     * Insertion-ordered, so tags come back in the order they were first set.
     */
    final Map<String, String> tags = new LinkedHashMap<>();
    /** FEN of the start position, null for the standard one. */
    String startFen;
    /**
     * The root stands for the start position: no move ('\0'), no Move object and depth 0.
     */
    final Node root = new Node(null, '\0', null);
    private int version;
    /**
     * Starts at -1, so the first call to order() always numbers the tree.
     */
    private int numberedVersion = -1;
    /**
     * A single reused list; order() hands it out directly, so a caller holding it sees it refilled
     * by a later renumbering.
     */
    private final List<Node> order = new ArrayList<>();

    /** The root node (the start position). */
    public Node getRoot() {
        return root;
    }

    /** The move tree, for printing. */
    public Node getMoveTree() {
        return root;
    }

    /** The game has no move. */
    public boolean isEmpty() {
        return root.children.isEmpty();
    }

    /** Records a change of the tree's shape, so nodes get renumbered. */
    void changed() {
        version++;
    }

    /** The nodes in PGN order, renumbered if the tree changed. */
    List<Node> order() {
        // Rebuilds only when changed() has run since the last numbering; comment and NAG edits
        // need none. Example: for 1. e4 (1. d4 d5) 1... e5 the numbers are e4 1, d4 2, d5 3, e5 4.
        if (numberedVersion != version) {
            order.clear();
            add(root);
            number(root);
            numberedVersion = version;
        }
        return order;
    }

    /** Numbers the line that continues after the node. */
    private void number(Node n) {
        // Lines are followed by the loop and variations by recursion, the same order in which
        // Engine.walk() reports moves.
        while (!n.children.isEmpty()) {
            Node main = n.children.get(0);
            add(main);
            for (int k = 1; k < n.children.size(); k++) {
                Node alt = n.children.get(k);
                add(alt);
                number(alt);
            }
            n = main;
        }
    }

    /** Gives the node the next number. */
    private void add(Node n) {
        // The number is the node's place in order, so the index and the list agree after each
        // rebuild.
        n.index = order.size();
        order.add(n);
    }

    /**
     * A node of the move tree: the move that leads to it, the comments before and after that move,
     * its NAGs, and the moves that follow (child 0 continues the line, the others are variations).
     */
    public static class Node {
        final Node parent;
        /**
         * The encoded move that Engine.play() compares to find an existing child.
         */
        final char move;
        /**
         * The Move object shown by print() and the walks; null at the root.
         */
        final Move played;
        /**
         * Plies below the root, fixed at construction; Engine uses it to find common ancestors.
         */
        final int depth;
        final List<Node> children = new ArrayList<>();
        String preComment;
        String postComment;
        char[] nags;
        /**
         * Valid only once GameModel.order() has run after the last change.
         */
        int index;

        /** A node reached from the parent by the move. */
        Node(Node parent, char move, Move played) {
            this.parent = parent;
            this.move = move;
            this.played = played;
            this.depth = parent == null ? 0 : parent.depth + 1;
        }

        /** Number of moves that follow this node. */
        public int getChildCount() {
            return children.size();
        }

        /** Prints the tree below this node, one move a line, indented by variation. */
        public void print(PrintStream out) {
            print(out, "");
        }

        /** Prints the node's continuations with the given indent. */
        private void print(PrintStream out, String indent) {
            for (int k = 0; k < children.size(); k++) {
                Node c = children.get(k);
                // The main continuation keeps the indent; a variation is marked with "( " and its
                // line is indented two more spaces.
                StringBuilder line = new StringBuilder(indent).append(k == 0 ? "" : "( ");
                if (c.preComment != null) line.append('{').append(c.preComment).append("} ");
                line.append(c.played);
                if (c.nags != null) {
                    // Each NAG prints as $ followed by its numeric value.
                    for (char nag : c.nags) line.append(" $").append((int) nag);
                }
                if (c.postComment != null) line.append(" {").append(c.postComment).append('}');
                out.println(line);
                c.print(out, k == 0 ? indent : indent + "  ");
            }
        }
    }
}
