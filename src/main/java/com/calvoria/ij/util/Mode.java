/*
 * Enum with no constants that holds two int codes; cloneValues returns a fresh copy of their
 * array.
 */
package com.calvoria.ij.util;

public enum Mode {;
    public static final int FIRST = 1, SECOND = 2;
    private static final int VALUES[] = {FIRST, SECOND};

    private static int[] cloneValues() {
        return VALUES.clone();
    }
}
