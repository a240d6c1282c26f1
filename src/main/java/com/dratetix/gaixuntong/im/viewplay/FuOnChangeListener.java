/*
 * Callback that receives a single int whenever something changes.
 */
package com.dratetix.gaixuntong.im.viewplay;

public interface FuOnChangeListener
{
    void onChange(int i);
}
