/*
 * Binds a bottom dialog fragment's inflated view so that tapping its tv_cancel text dismisses that
 * same dialog. The dialog is captured when the listener is constructed.
 */
package com.zalmebex.ndrcsharebook.ui

import android.view.View
import android.widget.TextView
import com.pedaily.yc.ycdialoglib.dialogFragment.BottomDialogFragment
import com.zalmebex.ndrcsharebook.R

class InitLoginTipsListener(aty: BottomDialogFragment) : BottomDialogFragment.ViewListener{
    private var f: BottomDialogFragment? = aty

    override fun bindView(v: View?) {
        // With a null view, no click handler is attached and the cancel text stays unbound.
        if (v == null) {
            return
        }
        val tv_cancel = v.findViewById(R.id.tv_cancel) as TextView
        tv_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                f?.dismissDialogFragment()
            }
        })
    }
}
