package com.brarator.heavy;

/**
 * Wrapper class for manifest constants.
 *
 */
public final class Manifest {
    /**
     * The Permission class holding Permission constants.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.brarator.heavy.permission.JPUSH_MESSAGE";
    }
}
