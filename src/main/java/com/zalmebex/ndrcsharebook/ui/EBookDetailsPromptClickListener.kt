/*
 * A dialog click handler whose only action closes the single-button dialog it was built with.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View

import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog

internal class EBookDetailsPromptClickListener(private val dialog: OneBtnTitleDialog) : OneBtnTitleDialog.onClickLis {
	override fun RightClick(view: View) {
		dialog.dismiss()
	}
}
