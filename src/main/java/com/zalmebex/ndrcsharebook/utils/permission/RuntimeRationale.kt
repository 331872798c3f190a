/*
 * The permission library calls this when a request needs an explanation. A dialog lists the
 * readable names of the permissions, and the user's choice either resumes or cancels the pending
 * request through the executor.
 */
package com.zalmebex.ndrcsharebook.utils.permission

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog

/**
 * Explains a permission that was refused once before asking again: confirm asks again, cancel
 * gives up.
 */
class RuntimeRationale : Rationale<List<String>> {

    override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {
        val names = Permission.transformText(context, permissions)
        val dialog = TwoBtnTitleDialog(context)
        dialog.setmTitle(context.getString(R.string.title_dialog))
        dialog.setmContent("需要以下权限才能使用app:\n\n" + TextUtils.join("\n", names))
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        // Back presses cannot close the dialog, so the pending request ends only through one of
        // the two buttons.
        dialog.setCancelable(false)
        dialog.show()
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(v: View) {
                dialog.dismiss()
                // Cancelling the executor ends the pending request without asking for the
                // permissions again.
                executor.cancel()
            }

            override fun RightClick(v: View) {
                dialog.dismiss()
                // execute() resumes the pending request and asks for the permissions again.
                executor.execute()
            }
        })
    }
}
