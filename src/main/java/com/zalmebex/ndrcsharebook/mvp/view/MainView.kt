/*
 * Declares what the main screen must implement. It receives the common first-level
 * ServiceClassification list and the second-level BorrowBookSort list. It also receives an update
 * check result made of a server version code, a second version code and a JSON string. Any
 * comparison between the two codes is left to the implementing screen. Dialog control, errors,
 * prompts and logout complete the contract.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookSort
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification
import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface MainView : BaseView{

    /**
     * 获取常用一级分类列表成功
     */
    fun getSCListSuccess(list:List<ServiceClassification>)

    /**
     * 获取二级分类列表成功
     */
    fun getBookTypeSuccess(list:List<BorrowBookSort>)

    /**
     * 检查更新成功
     */
    fun checkUpdateSuccess(serviceVCode: Int,vCode:Int,jsonString:String)

    /**
     * 展示对话框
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
    fun showSuccess(msg:String)
    /**
     * 提示失败
     */
    fun getFail(msg:String)

    /**
     * 退出登录
     */
    fun exitLogin()

}
