/*
 * Set once at class load: debug for debug builds, otherwise publish.
 */
package com.sollavo.crazyad;

import com.sollavo.crazyad.merchant.BuildConfig;

/**
 * 运行模式：调试包不是publish，崩溃时显示报告、版本号后带模式名
 */
public class Config {

	public enum Mode {
		debug, publish
	}

	public static Mode mode = BuildConfig.DEBUG ? Mode.debug : Mode.publish;
}
