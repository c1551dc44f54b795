package com.welnevex.fractalcombat;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
