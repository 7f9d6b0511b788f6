package com.garvavia.jingcheng.phone.act;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
