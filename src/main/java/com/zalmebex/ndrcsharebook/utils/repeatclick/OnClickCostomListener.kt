/*
 * Sends each click to one of two abstract handlers, chosen by the subclass's isCorrect result at
 * the moment of the click.
 */
package com.zalmebex.ndrcsharebook.utils.repeatclick

import android.view.View

abstract class OnClickCostomListener:BaseClickListener() {

    override fun onClick(view: View) {
        super.onClick(view)
        if (isCorrect()){
            onCorrentClick(view)
        }else{
            onNoCorrentClick(view)
        }
    }

    abstract fun isCorrect():Boolean

    abstract fun onCorrentClick(v:View)

    abstract fun onNoCorrentClick(v:View)

}
