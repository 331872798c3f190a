package com.zalmebex.ndrcsharebook.view.fldialog;

import android.content.Context;

/**
 * The library's base dialog under this package's name, for the dialogs here that extend it
 * without an import.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends com.flyco.dialog.widget.base.BaseDialog<T> {

    public BaseDialog(Context context) {
        super(context);
    }
}
