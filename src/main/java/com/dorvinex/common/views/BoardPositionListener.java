package com.dorvinex.common.views;

import d.b.a.G;

class BoardPositionListener implements G.b_2 {
    final BaseBoardView.AnimInfo target;

    BoardPositionListener(BaseBoardView.AnimInfo target) {
        this.target = target;
    }

    @Override
    public void a(G g) {
        // Copies the animated coordinates into target. The second pair is read only when "x2" is
        // present, and toY2 is assumed to be present with it.
        target.toX = (Integer) g.a("x1");
        target.toY = (Integer) g.a("y1");

        if (g.a("x2") != null) {
            target.toX2 = (Integer) g.a("x2");
            target.toY2 = (Integer) g.a("y2");
        }

        target.boardView.invalidate();
    }
}
