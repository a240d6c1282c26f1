/*
 * Interface exposing view lookup by id, an underlying object through real(), and a Context.
 */
package com.g.seed.autowired;

import android.content.Context;
import android.view.View;

/**
 * 注解事务代理
 * */
public interface TargetProxy {

	View findViewById(int id);

	Object real();

	Context getContext();
}
