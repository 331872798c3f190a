/*
 * Extends BaseView with abstract methods that return nothing, so each concrete implementer must
 * override all of them; the interface holds no state and fixes no call order.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.mytracks.MTItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface MyTracksView: BaseView {
    fun refreshStart()
    fun refreshStop()
    fun getMyTracksSuccess(total: Int, item: MTItem)
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getFail(msg: String)
    fun collectionOrCancelSuccessStatus(mainVideo: MainVideo, position: Int)
}
