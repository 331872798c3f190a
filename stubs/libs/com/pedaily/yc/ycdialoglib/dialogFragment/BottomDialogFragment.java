// Stand-in of the YCDialog library (com.pedaily.yc.ycdialoglib), written from the app's calls.
package com.pedaily.yc.ycdialoglib.dialogFragment;

import android.support.v4.app.DialogFragment;
import android.view.View;

/** A dialog fragment; its ViewListener binds the views of its content. */
public class BottomDialogFragment extends DialogFragment {
    public interface ViewListener {
        void bindView(View v);
    }

    public void dismissDialogFragment() {
        dismissAllowingStateLoss();
    }
}
