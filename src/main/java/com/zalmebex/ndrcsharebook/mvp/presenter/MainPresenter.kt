/*
 * Loads service categories and book categories and checks for updates through MainModel,
 * forwarding each outcome to MainView. All three requests share one isRefresh lock, so checkUpdate
 * is dropped while a category load is pending, and the reverse also holds. The two category loads
 * show a dialog around the request and dismiss it in the callback; checkUpdate shows none. Each
 * callback clears the lock before it dispatches on the NetInfo status.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MainModel
import com.zalmebex.ndrcsharebook.mvp.model.MainModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MainView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class MainPresenter<T:MainView> : BasePresenter<T>() {

    private var isRefresh = false
    private val mainModel: MainModel = MainModelImpl()

    /**
     * A false result means another request from this presenter is still in flight, and the caller
     * then does nothing.
     */
    private fun judgeRefresh():Boolean {
        if (isRefresh)return false
        isRefresh = true
        return true
    }

    //服务分类获接口
    fun getSCList(list: List<Any>) {
        if (mViewRef?.get() != null && judgeRefresh()) {
            val mainView = mViewRef!!.get()!!
            mainView.showDialog()

            val data = "{\"data\":{\"officeId\":\"${list[0]}\"channelTypeId\":\"${list[1]}\"}}"
            // The list must hold two Strings: index 0 is the office id and index 1 the channel
            // type id. A shorter list or a non-String element throws after the lock is taken and
            // the dialog is shown, so neither is undone.
            val params = Utils.getParams()
            params["officeId"] = list[0] as String
            params["channelTypeId"] = list[1] as String

            LogUtils.e("---GET_SERVICE_CLASSIFICATION_LIST--->>$data")
            mainModel.getSCList(params,object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    mainView.dismissDialog()
                    when(status) {
                        NetInfo.NET_ERROR-> mainView.showNetError()
                        NetInfo.NET_GET_SUCCESS-> {
                            // Only the List type is checked at runtime; the element type is not.
                            mainView.getSCListSuccess(any as List<Nothing>)
                        }
                        NetInfo.NET_GET_FAIL-> mainView.getFail(msg)
                        NetInfo.NET_DATA_ERROR->mainView.showNetDataError()
                        NetInfo.NET_EXIT_LOGIN->mainView.exitLogin()
                    }
                }
            })
        }
    }

    //图书分类获接口
    fun getBookType(list: List<Any>) {
        if (mViewRef?.get() != null && judgeRefresh()) {
            val mainView = mViewRef!!.get()!!
            mainView.showDialog()

            val data = "{\"data\":{\"officeId\":\"${list[0]}\"}}"
            val params = Utils.getParams()
            params["officeId"] = list[0] as String

            LogUtils.e("---GET_BORROW_SORT_LIST--->>$data")
            mainModel.getBookType(params,object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    mainView.dismissDialog()
                    when(status) {
                        NetInfo.NET_ERROR-> mainView.showNetError()
                        NetInfo.NET_GET_SUCCESS-> {
                            mainView.getBookTypeSuccess(any as List<Nothing>)
                        }
                        NetInfo.NET_GET_FAIL-> mainView.getFail(msg)
                        NetInfo.NET_DATA_ERROR->mainView.showNetDataError()
                        NetInfo.NET_EXIT_LOGIN->mainView.exitLogin()
                    }
                }
            })
        }
    }

    //检查更新接口
    fun checkUpdate() {
        if (mViewRef?.get() != null && judgeRefresh()) {
            val mainView = mViewRef!!.get()!!
            // Only the common params from Utils.getParams are sent, so this call needs no
            // arguments.
            val params = Utils.getParams()

            LogUtils.e("-----http://library.example:8081/center?m=App&c=User&a=an_update----->>")
            mainModel.checkUpdate(params,object : BaseModel.Callback{
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    // No dialog was shown for this request, so this callback does not dismiss one.
                    when(status) {
                        NetInfo.NET_ERROR -> mainView.showNetError()
                        NetInfo.NET_GET_SUCCESS -> {
                            // The success payload is read by position: elements 0 and 1 must be
                            // Int and element 2 a String. Otherwise the casts throw inside the
                            // callback after the lock has been cleared.
                            val list = any as MutableList<Any>
                            mainView.checkUpdateSuccess(list[0] as Int,list[1] as Int,list[2] as String)
                        }
                        NetInfo.NET_GET_FAIL -> mainView.getFail(msg)
                        NetInfo.NET_DATA_ERROR->mainView.showNetDataError()
                        NetInfo.NET_EXIT_LOGIN->mainView.exitLogin()
                    }
                }
            })
        }
    }

}
