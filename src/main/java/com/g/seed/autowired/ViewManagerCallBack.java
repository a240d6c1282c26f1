/*
 * Single-method callback interface; ready takes one GIntent argument and returns nothing.
 */
package com.g.seed.autowired;

public interface ViewManagerCallBack {
    public void ready(GIntent intent);
}
