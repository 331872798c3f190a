/*
 * Extends BaseView with nine abstract methods that return nothing; each concrete implementer must
 * override all nine, and none of them receives an item or a position.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ReadNDView: BaseView {
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getFail(msg: String)
    fun collectionOrCancelSuccess()
    fun recommendCancelSuccess()
}
