/*
 * Extends BaseView; getFail pairs a String message with an Int mark, and success delivers a User.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.user.User
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface SplashView: BaseView {
    fun saveMainUserInfoSuccess(user: User)
    fun getFail(msg: String, mark: Int)
}
