/*
 * Pairs a Size with a Point in public fields; the no-argument constructor leaves both null.
 */
package com.telmera.foliolibrary.model.foliopanel;

import android.graphics.Point;
import android.util.Size;

public class Dimension {
    public Size size;
    public Point point;

    public Dimension() {
    }

    public Dimension(Size s, Point p) {
        this.size = s;
        this.point = p;

    }
}
