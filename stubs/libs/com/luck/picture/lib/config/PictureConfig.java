// Stand-in of the PictureSelector 2.x library (com.luck.picture.lib), written from the app's calls.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** selectionMode: one item. */
    public static final int SINGLE = 1;
    /** The request code the app passes to forResult. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
