package com.bridatec.gestioncomercialdho;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
