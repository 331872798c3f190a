/*
 * Fetches a unit list and a mail list for an office id through MailListModel and passes each
 * outcome to the attached MailListView. Both public methods run the same steps: check that a view
 * is attached, take the isRefresh lock, show a dialog, build params from the first list element
 * and call the model. In the callback they release the lock, dismiss the dialog and dispatch on
 * the NetInfo status. Both methods share one lock, so a call to either is dropped silently while
 * any request from this presenter is pending.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MailListModel
import com.zalmebex.ndrcsharebook.mvp.model.MailListModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MailListView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

//泛型限定为MailListView的子类
class MailListPresenter<T : MailListView> : BasePresenter<T>() {

    //创建MailListModel对象
    private val mailListModel: MailListModel = MailListModelImpl()

    //请求锁
    private var isRefresh = false

    /**
     * Test-and-set guard. It returns true and sets the lock when nothing is pending, and returns
     * false without changing anything when a request is in flight. Only the model callbacks clear
     * the lock, so if a callback never runs, every later request from this presenter is ignored.
     */
    private fun judgeRefresh(): Boolean {
        //判断是否正处于刷新状态
        if (isRefresh) {
            return false
        }
        //isRefresh=true,进入刷新状态
        isRefresh = true
        return true
    }

    fun getUnitList(list: List<Any>) {
        // The view check runs first, so the short-circuit keeps the lock from being taken when no
        // view is attached.
        if (mViewRef?.get() != null && judgeRefresh()) {//view不为空，且处于刷新状态
            //获取View的引用
            val unitListView = mViewRef!!.get()!!
            //显示刷新
            unitListView.showDialog()
            //获取参数
            val data = "{\"data\":{\"officeId\":\"${list[0]}\"}}"
            // The data string is only logged; the request uses the params map. The list must be
            // non-empty with a String first element, or list[0] or the cast throws.
            val params = Utils.getParams()
            params["officeId"] = list[0] as String
            //打印data
            LogUtils.e("---GET_MAIL_LIST_UNIT_LIST--->>$data")
            //调用getUnitList
            mailListModel.getUnitList(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    //处于未刷新状态
                    isRefresh = false
                    //不显示刷新状态
                    unitListView.dismissDialog()
                    // A status that matches no branch calls no view method, but the lock and the
                    // dialog have already been released just above.
                    when (status) {
                        //网络错误
                        NetInfo.NET_ERROR -> unitListView.showNetError()
                        //请求成功
                        NetInfo.NET_GET_SUCCESS -> unitListView.getUnitListSuccess(any as List<Nothing>)
                        //请求失败
                        NetInfo.NET_GET_FAIL -> unitListView.getFail(msg)
                        //数据解析失败
                        NetInfo.NET_DATA_ERROR -> unitListView.showNetDataError()
                        //退出登录
                        NetInfo.NET_EXIT_LOGIN -> unitListView.exitLogin()
                    }
                }
            })
        }
    }

    fun getMailList(list: List<Any>) {
        if (mViewRef?.get() != null && judgeRefresh()) {
            val mailListView = mViewRef!!.get()!!
            mailListView.showDialog()

            val data = "{\"data\":{\"officeId\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            params["officeId"] = list[0] as String

            LogUtils.e("---GET_MAIL_LIST_LIST--->>$data")
            mailListModel.getMailList(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    mailListView.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> mailListView.showNetError()
                        // The cast checks only that the payload is a List. Element types are
                        // erased at runtime and are not verified here.
                        NetInfo.NET_GET_SUCCESS -> mailListView.getMailListSuccess(any as List<Nothing>)
                        NetInfo.NET_GET_FAIL -> mailListView.getFail(msg)
                        NetInfo.NET_DATA_ERROR -> mailListView.showNetDataError()
                        NetInfo.NET_EXIT_LOGIN -> mailListView.exitLogin()
                    }
                }
            })
        }
    }

}
