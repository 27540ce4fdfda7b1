package cn.com.lanvezo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
