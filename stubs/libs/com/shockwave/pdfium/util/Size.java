/*
 * Stand-in of pdfium-android (com.shockwave.pdfium; the served artifact carries only Android-built native
 * libraries, which a desktop JVM cannot load), written from the calls of the served viewer
 * (com.github.mhiew:android-pdf-viewer) and of the app. A page size in whole units.
 */
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
