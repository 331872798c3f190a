/*
 * Loads paged detail data for an ActThinkingView in three variants and posts comments, turning
 * each model result code into a view call. getList, getList2 and getList3 follow one pattern:
 * check the view, take the isRefresh guard and start refreshing. Each then builds a map from
 * Utils.getParams with an id, a page and a fixed size of 10, and calls the matching
 * ActThinkingModel method. addAsk sends a comment the same way but shows a dialog instead. All
 * four methods share one isRefresh flag, so a call made while any of them is in flight returns
 * without doing anything.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.comment.SubDetailVo
import com.zalmebex.ndrcsharebook.model.comment.SubVideoDetailVo
import com.zalmebex.ndrcsharebook.model.comment.YuGaoDetailVo
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ActThinkingModel
import com.zalmebex.ndrcsharebook.mvp.model.ActThinkingModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ActThinkingView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class ActThinkingPresenter<T : ActThinkingView> : BasePresenter<T>() {
    /**
     * Shared by every request method; each callback clears it first, before the view is notified.
     */
    private var isRefresh = false

    /**
     * Created on first use by a request method.
     */
    private val actThinkingModel: ActThinkingModel by lazy {
        ActThinkingModelImpl()
    }

    /**
     * 判断是不是可以请求接口
     * @return true 可以进行 false
     */

    private fun judgeRefresh(): Boolean {
        // A second caller while the flag is set gets false, and its request is dropped, not
        // queued.
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 获取信息
     */

    public fun getList(index: List<Any?>?) {
        if (mViewRef?.get() == null) {
            return
        }
        //判断是不是可以请求接口
        if (index == null || !judgeRefresh()) {
            return
        }
        // The view is captured here; the callback below uses this reference rather than reading
        // mViewRef again.
        val lifeActivity = mViewRef?.get() as ActThinkingView
        lifeActivity.startRefresh()
        // Only logged; the request uses map.
        var sendParams = "{\"data\":{\"id\":\"" + index[0] + "\"}}"
        val map: HashMap<String, String> = Utils.getParams()
        // index[0] is the id and index[1] the page number, both as Strings; other types throw
        // ClassCastException on the cast.
        map["id"] = index[0] as String
        map["page"] = index[1] as String
        map["size"] = 10.toString()
        LogUtils.e("---GET_ACT_UNIT_INFO--->>$sendParams")
        actThinkingModel.getList(map, object : BaseModel.Callback {

            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                when (status) {
                    NetInfo.NET_GET_SUCCESS -> {

                        // On success the model's any is cast to YuGaoDetailVo; a different type
                        // throws inside the callback.
                        lifeActivity.getListSuccessStatus(any as YuGaoDetailVo)
                    }

                    NetInfo.NET_EXIT_LOGIN -> {//弹出登录
                        lifeActivity.exitLogin()
                    }

                    // This method has no NET_DATA_ERROR branch, so that code ends in stopRefresh.
                    NetInfo.NET_ERROR -> {
                        lifeActivity.showNetError()
                    }
                    else -> {
                        lifeActivity.stopRefresh()
                    }
                }

            }

        })

    }

    public fun getList2(index: List<Any?>?) {
        if (mViewRef?.get() == null) {
            return
        }
        //判断是不是可以请求接口
        if (index == null || !judgeRefresh()) {
            return
        }
        val lifeActivity = mViewRef?.get() as ActThinkingView
        lifeActivity.startRefresh()
        var sendParams = "{\"data\":{\"id\":\"" + index[0] + "\"}}"
        val map: HashMap<String, String> = Utils.getParams()
        // Unlike getList, the id goes under the informationId key.
        map["informationId"] = index[0] as String
        map["page"] = index[1] as String
        map["size"] = 10.toString()
        LogUtils.e("---GET_ACT_UNIT_INFO--->>$sendParams")
        actThinkingModel.getList2(map, object : BaseModel.Callback {

            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                when (status) {
                    NetInfo.NET_GET_SUCCESS -> {
                        LogUtils.e("----tzy NET_GET_SUCCESS")
                        lifeActivity.getListSuccessStatus2(any as SubDetailVo)
                    }

                    NetInfo.NET_EXIT_LOGIN -> {//弹出登录
                        lifeActivity.exitLogin()
                    }

                    NetInfo.NET_ERROR -> {
                        lifeActivity.showNetError()
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        lifeActivity.showDataError()
                    }
                    else -> {
                        lifeActivity.stopRefresh()
                    }
                }
            }
        })
    }
    //视频专题
    public fun getList3(index: List<Any?>?) {
        if (mViewRef?.get() == null) {
            return
        }
        //判断是不是可以请求接口
        if (index == null || !judgeRefresh()) {
            return
        }
        val lifeActivity = mViewRef?.get() as ActThinkingView
        lifeActivity.startRefresh()
        var sendParams = "{\"data\":{\"id\":\"" + index[0] + "\"}}"
        val map: HashMap<String, String> = Utils.getParams()
        // Same keys as getList2; only the model call and the result type, SubVideoDetailVo,
        // differ.
        map["informationId"] = index[0] as String
        map["page"] = index[1] as String
        map["size"] = 10.toString()
        LogUtils.e("---GET_ACT_UNIT_INFO--->>$sendParams")
        actThinkingModel.getList3(map, object : BaseModel.Callback {

            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                when (status) {
                    NetInfo.NET_GET_SUCCESS -> {
                        LogUtils.e("----tzy NET_GET_SUCCESS")
                        lifeActivity.getListSuccessStatus3(any as SubVideoDetailVo)
                    }

                    NetInfo.NET_EXIT_LOGIN -> {//弹出登录
                        lifeActivity.exitLogin()
                    }

                    NetInfo.NET_ERROR -> {
                        lifeActivity.showNetError()
                    }
                    NetInfo.NET_DATA_ERROR -> {
                        lifeActivity.showDataError()
                    }
                    else -> {
                        lifeActivity.stopRefresh()
                    }
                }
            }
        })


    }

    public fun addAsk(index: List<Any?>?) {
        if (mViewRef?.get() == null) {
            return
        }
        //判断是不是可以请求接口
        if (index == null || !judgeRefresh()) {
            return
        }
        val lifeActivity = mViewRef?.get() as ActThinkingView
        // Shows a dialog rather than starting refresh; the callback dismisses it for every result
        // code.
        lifeActivity.showDialog()
        val map: HashMap<String, String> = Utils.getParams()
        // The order is reversed from the list methods: index[0] is the comment text and index[1]
        // the informationId.
        map["comment"] = index[0] as String
        map["informationId"] = index[1] as String
        LogUtils.d("comment" + index[0])
        LogUtils.d("informationId" + index[1])
        actThinkingModel.addAsk(map, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                lifeActivity.dismissDialog()
                when (status) {
                    // Success for this call is NET_COMMENT_SUCCESS, not NET_GET_SUCCESS, and the
                    // model's msg goes to the view.
                    NetInfo.NET_COMMENT_SUCCESS -> {
                        lifeActivity.getAskSuccessStatus(msg)
                    }

                    NetInfo.NET_EXIT_LOGIN -> {
                        lifeActivity.exitLogin()
                    }
                    NetInfo.NET_ERROR -> {
                        lifeActivity.showNetError()
                    }
                    else -> {
                        // Any other code reaches stopRefresh, after the dialog has already been
                        // dismissed.
                        lifeActivity.stopRefresh()
                    }
                }
            }
        })
    }

}
