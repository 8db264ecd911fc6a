package com.bririrex.sdk;

import java.util.UUID;

/**
 * Small helpers for the platform classes.
 */
public class SGHelper {

    /** A new random UUID in its usual text form. */
    public static String createUUID() {
        return UUID.randomUUID().toString();
    }
}
