// Stand-in of the FlycoDialog library (com.flyco.dialog), written from the app's calls.
package com.flyco.dialog.entity;

/** One entry of a menu dialog: its text and an optional icon resource (0 for none). */
public class DialogMenuItem {
    public String operName;
    public int resId;

    public DialogMenuItem(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
