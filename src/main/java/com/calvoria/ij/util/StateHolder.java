/*
 * Holds a public int value and a private state. The constructor sets state to STATE_INVALID (-2);
 * STATE_NONE is -1.
 */
package com.calvoria.ij.util;

public final class StateHolder {
    public static final int STATE_NONE = -1;
    public static final int STATE_INVALID = -2;
    public int value;
    private int state;

    public StateHolder(int value) {
        this.value = value;
        state = STATE_INVALID;
    }

    private int getState() {
        return state;
    }

    private int getValue() {
        return value;
    }
}
