package com.gardenor.ptacjyp.config;

/**
 * 应用提示配置
 */
public class AppConfig {

	/** 网络不可用的提示 */
	public static final String CONNECT_EXCEPTION = "网络连接异常,请检查您的网络设置";
}
