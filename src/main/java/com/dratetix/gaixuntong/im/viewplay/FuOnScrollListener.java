/*
 * Callback for scroll amount, leftward or rightward scrolling, and scrolling stopping.
 */
package com.dratetix.gaixuntong.im.viewplay;

public interface FuOnScrollListener
{
    void onScroll(int count);

    void onScrollToRight();

    void onScrollToLeft();

    void onScrollStoped();
}
