/*
 * Backs a ShareSearchView with two requests that share one isRefresh flag: searching users by key,
 * and sending shared content to chosen users. Because the flag is shared, a search and a share
 * cannot overlap; whichever starts second returns at once until the first callback clears the
 * flag. Both methods read positional entries from the objects list, so callers must keep the order
 * and the String types that the casts expect.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ShareSearchModel
import com.zalmebex.ndrcsharebook.mvp.model.ShareSearchModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ShareSearchView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.view.fldialog.ShareSendDialog
import com.zhy.http.okhttp.OkHttpUtils
import com.zalmebex.ndrcsharebook.model.share.ShareUser

class ShareSearchPresenter<T : ShareSearchView> : BasePresenter<T>() {
    private val shareSearchModel: ShareSearchModel = ShareSearchModelImpl()

    /**
     * 判断是否正在刷新
     */
    private var isRefresh: Boolean = false
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) false else {
            isRefresh = true
            true
        }
    }

    /**
     * 搜索分享用户
     */
    fun searchShareUser(objects: List<Any>?) {
        if (mViewRef?.get() == null || objects == null || !judgeRefresh()) return
        // Cancels pending OkHttp requests tagged searchShareUser before the new search starts.
        OkHttpUtils.getInstance().cancelTag("searchShareUser")
        val shareView = mViewRef?.get() as ShareSearchView
        shareView.refreshStart()
        val json = "{\"data\":{\"key\":\"${objects[0]}\"}}"
        val paramsSQL = Utils.getParams()
        paramsSQL.put("key", objects[0] as String)
        LogUtils.e("---SEARCH_SHARE_UNIT_USER_LIST--->>$json")
        shareSearchModel.searchShareUser(paramsSQL, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, state: Int) {
                isRefresh = false
                when (state) {
                    // Success passes the result straight through as a list of ShareUser. Every
                    // other state except login exit stops the refresh with the argument 1.
                    NetInfo.NET_GET_SUCCESS -> shareView.searchShareUserSuccess(result as List<ShareUser>)
                    NetInfo.NET_EXIT_LOGIN -> shareView.exitLogin()
                    else -> shareView.refreshStop(1)
                }
            }
        })
    }

    /**
     * 分享内容
     */
    fun shareContent(objects: List<Any>) {
        if (mViewRef?.get() == null || !judgeRefresh()) return
        val shareView = mViewRef?.get() as ShareSearchView
        shareView.showDialog()

        // Expected order is objects[0] linkId, [1] userIds, [2] type, [3] message and [4] the
        // ShareSendDialog. The logged JSON lists the same keys in a different order.
        val json = "{\"data\":{\"linkId\":\"${objects[0]}\", \"type\":\"${objects[2]}\", \"message\":\"${objects[3]}\", \"userIds\":\"${objects[1]}\"}}"
        val paramsSQL = Utils.getParams()
        paramsSQL.put("linkId", objects[0] as String)
        paramsSQL.put("userIds", objects[1] as String)
        paramsSQL.put("type", objects[2] as String)
        paramsSQL.put("message", objects[3] as String)
        // The dialog is captured here so the callback can hand it back to the view on success.
        val shareDialog = objects[4] as ShareSendDialog
        LogUtils.e("---SHARE_CONTENT--->>$json")
        shareSearchModel.shareContent(paramsSQL, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, state: Int) {
                isRefresh = false
                shareView.dismissDialog()
                when (state) {
                    // On success the view first shows msg, then receives the same dialog that was
                    // passed in objects[4].
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        shareView.showSuccess(msg)
                        shareView.shareContentSuccess(shareDialog)
                    }
                    NetInfo.NET_EXIT_LOGIN -> shareView.exitLogin()
                    NetInfo.NET_ERROR -> shareView.showNetError()
                    NetInfo.NET_DATA_ERROR -> shareView.showNetDataError()
                    NetInfo.NET_GET_FAIL -> shareView.getFail(msg)
                }
            }
        })
    }
}
