// Plain stand-in for the Radaee PDF SDK's com.radaee.pdf.Matrix: only the constructor the program calls.
package com.radaee.pdf;

public final class Matrix {
    public final float scaleX;
    public final float scaleY;
    public final float x0;
    public final float y0;

    public Matrix(float scaleX, float scaleY, float x0, float y0) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.x0 = x0;
        this.y0 = y0;
    }
}
