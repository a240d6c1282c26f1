package com.g.seed;

import com.g.seed.bean.DataBaseInfo;
import com.g.seed.textresolver.IGlobalVarGetter;
import com.g.seed.view.GImageLoader;
import com.g.seed.web.IEncryptor;

import org.apache.http.client.config.RequestConfig;

/** seed环境变量 */
public class SeedContext {
	/** 是否显示调试信息 */
	public static boolean showDebugInfo = false;

	/** 数据库信息 */
	public static DataBaseInfo dbInfo;

	/**
	 * 默认的Http RequestConfig
	 * Please refer to {@link RequestConfig} for more detail
	 * */
	public static RequestConfig defaultRequestConfig = RequestConfig.custom()
			.build();

	/**
	 * These static fields start out null, so each must be assigned before any code reads it.
	 */
	public static GImageLoader imageLoader;

	public static IGlobalVarGetter globalVarGetter;

	public static IEncryptor encryptor;
}
