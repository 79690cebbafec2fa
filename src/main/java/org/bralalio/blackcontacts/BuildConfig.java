package org.bralalio.blackcontacts;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
