/*
 * Click listener for a one-button dialog; its right button only dismisses the dialog it was built
 * with.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog

internal class PromptDialogClickListener//回调监听
    (private val dialog: OneBtnTitleDialog) : OneBtnTitleDialog.onClickLis {
    override fun RightClick(view: View) {
        dialog.dismiss()
    }

}
