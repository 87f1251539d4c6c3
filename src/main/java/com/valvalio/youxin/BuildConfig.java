package com.valvalio.youxin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
