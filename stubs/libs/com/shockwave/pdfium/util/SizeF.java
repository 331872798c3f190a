/*
 * Stand-in of pdfium-android (com.shockwave.pdfium; the served artifact carries only Android-built native
 * libraries, which a desktop JVM cannot load), written from the calls of the served viewer
 * (com.github.mhiew:android-pdf-viewer) and of the app. A page size in fractional units.
 */
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SizeF && ((SizeF) o).width == width && ((SizeF) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
