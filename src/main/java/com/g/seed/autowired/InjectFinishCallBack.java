/*
 * Single-method callback interface; implementers get ready() with no arguments or result.
 */
package com.g.seed.autowired;

public interface InjectFinishCallBack {
    void ready();
}
