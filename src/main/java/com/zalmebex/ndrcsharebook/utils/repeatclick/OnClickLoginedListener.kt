/*
 * Sends each click to the logged-in or not-logged-in handler, depending on the subclass's
 * isLogined check against the stored Activity.
 */
package com.zalmebex.ndrcsharebook.utils.repeatclick

import android.app.Activity
import android.view.View

abstract class OnClickLoginedListener(context: Activity): BaseClickListener() {

    private  var context:Activity=context

    override fun onClick(view: View) {
        super.onClick(view)
        if (isLogined(context,view)){
            onLoginedClick(view)
        }else{
            onNoLoginedClick(view)
        }
    }
    abstract fun isLogined(context: Activity?, view:View) :Boolean

    abstract fun onLoginedClick(v: View)
    abstract fun onNoLoginedClick(v: View)


}
