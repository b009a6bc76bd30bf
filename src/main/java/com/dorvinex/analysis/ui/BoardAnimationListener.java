package com.dorvinex.analysis.ui;

/**
 * Only d refreshes the expand icon. The other callbacks do nothing.
 */
class BoardAnimationListener implements d.b.a.a_2.a_3 {
    final BoardActivity activity;

    BoardAnimationListener(BoardActivity a) {
        activity = a;
    }

    @Override
    public void d(d.b.a.a_2 animation) {
        activity.updateExpandIcon();
    }

    @Override
    public void a(d.b.a.a_2 animation) {

    }

    @Override
    public void b(d.b.a.a_2 animation) {

    }

    @Override
    public void c(d.b.a.a_2 animation) {

    }
}
