/*
 * Click listener whose onClick does nothing, giving subclasses a common base to override.
 */
package com.zalmebex.ndrcsharebook.utils.repeatclick

import android.view.View

open class BaseClickListener:View.OnClickListener{
    override  fun onClick(view: View) {

    }
}
