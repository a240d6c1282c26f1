package com.dratetix.gaixuntong.im.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Fragment的基础类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
