/*
 * Holds two values of independent types, fixed at construction and read back through getX and
 * getY.
 */
package net.dravevan.common.ui;

import java.io.Serializable;

/**
 * Immutable pair of two values.
 */
public class Tuple<X, Y> implements Serializable {

    private final X x;
    private final Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }

    public X getX() {
        return x;
    }

    public Y getY() {
        return y;
    }
}
