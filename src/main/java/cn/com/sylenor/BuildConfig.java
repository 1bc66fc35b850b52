package cn.com.sylenor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
