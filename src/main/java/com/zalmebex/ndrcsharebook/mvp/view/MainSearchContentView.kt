/*
 * Declares what a search content screen must implement. The first-level channel list and the
 * second-level recommendations arrive through separate callbacks, but both use the same
 * SearchAllItem type. Dialog control, errors, prompts and logout complete the contract.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.search.SearchAllItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface MainSearchContentView : BaseView {

    /**
     * 获取搜索页面一级分类列表成功
     */
    fun getAllChannelListSuccess(item: SearchAllItem)

    /**
     * 获取二级推荐列表成功
     */
    fun getSecondChannelDataSuccess(item: SearchAllItem)

    /**
     * 显示对话框
     */
    fun showDialog()

    /**
     * 隐藏对话框
     */
    fun dismissDialog()

    /**
     * 用户数据错误
     */
    fun showNetDataError()

    /**
     * 网络错误
     */
    fun showNetError()

    /**
     * 提示成功
     */
    fun showSuccess(msg: String)

    /**
     * 提示失败
     */
    fun getFail(msg: String)

    /**
     * 退出登录
     */
    fun exitLogin()

}
