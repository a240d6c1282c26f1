/*
 * Shared network constants: the server base URL taken from app configuration, the two codes
 * returned by BaseResultData.parseData, and integer tags that mark request types.
 */
package com.dratetix.gaixuntong.im.network;

import com.dratetix.gaixuntong.im.Config;

/**
 * 存放一些网络连接常量
 *
 */
public class NetConstant {

    public static final String SERVER_URL = Config.APP_PATH;

    /**
     * parseData returns only these two values.
     */
    public static final int REQUEST_FAIL = -1;
    public static final int REQUEST_SUCCESS = 1;
    /**
     * Tags 100 to 108 are distinct and consecutive, and they differ from the 1010 to 1012 tags
     * that DyInfoPageResultData switches on.
     */
    public static final int TAG_REGISTER = 100;//用户注册接口标记
    public static final int TAG_LOGIN = 101;//用户登录接口标记

    public static final int TAG_FIND_FRIEND_REFERSH = 102;//发现好友下拉
    public static final int TAG_FIND_FRIEND_LOAD = 103;//发现好友加载更多
    public static final int TAG_FIND_MUC_REFERSH = 104;//发现沟通会下拉
    public static final int TAG_FIND_MUC_LOAD = 105;//发现沟通会加载更多
    public static final int TAG_FIND_FRIEND = 106;//发现好友单一项
    public static final int TAG_DY_INFO_REFERSH = 107;//我的动态下拉
    public static final int TAG_DY_INFO_LOAD = 108;//我的动态加载更多
}
