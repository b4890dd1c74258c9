package cn.galsalix;

/** 自动生成的用于调试的类 */
public final class BuildConfig {
	public static final boolean DEBUG = true;
}
