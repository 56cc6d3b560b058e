package org.egret.java.DuoBao;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
