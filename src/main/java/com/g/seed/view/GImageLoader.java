package com.g.seed.view;

import android.widget.ImageView;

/**
 * 图片下载处理接口
 */
public interface GImageLoader {

	/**
	 * 处理图片下载
	 * @param imageView
	 * @param value
	 * @param args
	 */
	public void display(ImageView imageView, String value, String args);
	
}
