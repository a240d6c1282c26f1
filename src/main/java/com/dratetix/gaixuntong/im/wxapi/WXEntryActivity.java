package com.dratetix.gaixuntong.im.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信SDK分享
 *
 */
public class WXEntryActivity extends WXCallbackActivity {}
