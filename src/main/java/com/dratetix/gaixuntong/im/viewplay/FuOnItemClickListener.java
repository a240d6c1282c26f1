/*
 * Callback that is invoked with one int when an item is clicked.
 */
package com.dratetix.gaixuntong.im.viewplay;

public interface FuOnItemClickListener
{
    void onClick(int i);
}
