// Stand-in of the FlycoDialog library (com.flyco.dialog), written from the app's calls.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/** Click on an item of a menu dialog. */
public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
