/*
 * Extends BaseView; user data arrives as MyUserInfo, while changeUserInfoSuccess receives only a
 * String named imgUrl.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.my.MyUserInfo
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface UserInfoView: BaseView {
    fun showNetError()
    fun showNetDataError()
    fun showDialog()
    fun dismissDialog()
    fun showSuccess(msg: String)
    fun exitLogin()
    fun getUserInfoSuccess(myUserInfo: MyUserInfo)
    fun getFail(msg: String)

    fun changeUserInfoSuccess(imgUrl: String)

}
