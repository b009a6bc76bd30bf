package com.dorvinex.analysis.share;

/**
 * View that shows the state of game link sharing.
 */
public interface ShareView {
    void setLoading(boolean state);

    void showLink(String gamelink);

    /**
     * resourceId is a string resource shown as the error text.
     */
    void showError(int resourceId);
}
