/*
 * Drives the second-level column screen by turning positional argument lists into request
 * parameters and passing them to the column model with a callback. Each request method first
 * checks that the attached view is still alive and then claims a single busy flag. That flag is
 * shared, so a call made while another request is pending is dropped without notice. Each callback
 * clears the flag, and all but selectVideo's then route the status code to a view method: a
 * success handler, a re-login prompt or an error display. Callers must put list elements in the
 * order and types that each method casts them to.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.main.MainCarousel
import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.main.VideoChannel
import com.zalmebex.ndrcsharebook.model.main.ServiceClassification
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.TwoLevelColumnModel
import com.zalmebex.ndrcsharebook.mvp.model.TwoLevelColumnModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.TwoLevelColumnView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zhy.http.okhttp.OkHttpUtils

/**
 *  describe: 二级界面-用于界面数据的请求
 */
class TwoLevelColumnPresenter<T : TwoLevelColumnView> : BasePresenter<T>() {
    /**
     * Busy flag shared by all five request methods. It is set by judgeRefresh and cleared only
     * when the model invokes a request's callback.
     */
    private var isRefresh: Boolean = false

    private val twoLevelColumnModel: TwoLevelColumnModel = TwoLevelColumnModelImpl()

    /**
     * Test-and-set: when idle it marks the presenter busy and returns true, and while a request is
     * pending it returns false. Callers evaluate it last in their && chain, so the flag is taken
     * only after the view and list checks pass.
     */
    private fun judgeRefresh(): Boolean {
        //判断是否是下拉刷新或者上拉加载
        if (isRefresh) {
            //是则直接舍弃其它请求
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 获取二级栏目界面轮播图和菜单项数据
     */
    fun getTwoLCData(list: List<Any>) {
        if ((mViewRef?.get() != null) && judgeRefresh()) {
            val twoLevelColumnView = mViewRef?.get() as TwoLevelColumnView
            twoLevelColumnView.showDialog()
            //请求参数
            val OBJECT_TAG = "{\"data\":{\"channelId\":\"" + list[0] + "\"}}"
            val param = Utils.params
            // list[0] must be the channel id as a String, or the cast throws ClassCastException.
            param.put("channelId", list[0] as String)
            //打印日志
            LogUtils.e("---getTwoLCData--->>$OBJECT_TAG")
            twoLevelColumnModel.getTwoLevelColumnData(param, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    //可以下拉刷新
                    isRefresh = false
                    //隐藏进度条
                    twoLevelColumnView.dismissDialog()
                    // Success hands the result to the view as a VideoChannel list. Any other
                    // status except re-login becomes getFail with 0 as its second argument, while
                    // getSCData and collectionOrCancel pass 1.
                    when (status) {
                        //请求数据成功
                        NetInfo.NET_GET_SUCCESS -> twoLevelColumnView.getTwoLCDataSuccessStatus(any as List<VideoChannel>)
                        //重新登录
                        NetInfo.NET_EXIT_LOGIN -> twoLevelColumnView.exitLogin()
                        else -> twoLevelColumnView.getFail(msg, 0)
                    }
                }
            })
        }
    }

    /**
     * 获取二级栏目业务类型列表数据
     */
    fun getSCData(list: List<Any>?) {
        if ((mViewRef?.get() != null) && list != null && judgeRefresh()) {
            val twoLevelColumnView = mViewRef?.get() as TwoLevelColumnView
            twoLevelColumnView.showDialog()
            //请求参数
            val OBJECT_TAG = "{\"data\":{\"officeId\":\"" + list[0] + "\"channelTypeId\":\"" + list[1] + "\"}}"
            val param = Utils.params
            // Expected layout: list[0] is the office id and list[1] the channel type id, both
            // Strings.
            param.put("officeId", list[0] as String)
            param.put("channelTypeId", list[1] as String)
            //打印日志
            LogUtils.e("---GET_SERVICE_CLASSIFICATION_LIST--->>$OBJECT_TAG")
            twoLevelColumnModel.getSCData(param, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    //可以下拉刷新
                    isRefresh = false
                    //隐藏进度条
                    twoLevelColumnView.dismissDialog()
                    // A status not listed here leads to no view call beyond the dialog being
                    // dismissed above.
                    when (status) {
                        //请求数据成功
                        NetInfo.NET_GET_SUCCESS -> twoLevelColumnView.getSCDataSuccessStatus(any as List<ServiceClassification>)
                        //重新登录
                        NetInfo.NET_EXIT_LOGIN -> twoLevelColumnView.exitLogin()
                        NetInfo.NET_GET_FAIL -> twoLevelColumnView.getFail(msg, 1)
                        NetInfo.NET_DATA_ERROR -> twoLevelColumnView.showNetDataError()
                        NetInfo.NET_ERROR -> twoLevelColumnView.showNetError()
                    }
                }
            })
        }
    }

    /**
     * 获取二级栏目子栏目数据
     */
    fun getData(list: List<Any>?) {
        if ((mViewRef?.get() != null) && list != null && judgeRefresh()) {
            //取消请求
            OkHttpUtils.getInstance().cancelTag("twoLevelColumnData")
            val twoLevelColumnView = mViewRef?.get() as TwoLevelColumnView
            LogUtils.e("-----getData--->>")
            //显示进度条
            twoLevelColumnView.start()
            //请求参数
            val OBJECT_TAG = "{\"data\":{\"officeId\":\"" + list[0] + "\", \"channelId\":\"" + list[1] + "\", \"itemId\":\"" + list[2] + "\", \"videoType\":\"" + list[3] + "\", \"page\":\"" + list[4] + "\"}}"
            val param = Utils.params
            // Expected layout: 0 office id, 1 channel id, 2 item id, 3 video type, 4 page, all
            // Strings, and 5 a Boolean passed to the model as isVideoTest. For example,
            // listOf("o1", "c1", "i1", "v1", "2", false) requests page 2.
            param.put("page", list[4] as String)
            param.put("officeId", list[0] as String)
            param.put("channelId", list[1] as String)
            param.put("itemId", list[2] as String)
            param.put("videoType", list[3] as String)
            val isVideoTest = (list[5] as Boolean)
            //打印日志
            LogUtils.e("---GET_MAIN_LIST--->>$OBJECT_TAG")
            twoLevelColumnModel.getData(isVideoTest, param, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    //可以下拉刷新
                    isRefresh = false
                    // This request uses start() instead of a dialog. stop() is called only for
                    // statuses other than success and re-login, and on success the view receives
                    // the data.
                    when (status) {
                        //请求数据成功
                        NetInfo.NET_GET_SUCCESS -> {
                            // The model packs the success payload by position: index 0 an Int
                            // code, index 1 the MainCarousel, index 2 the channel item list.
                            val objectList = any as MutableList<Any>
                            val code = objectList[0] as Int
                            val mainCarousel = objectList[1] as MainCarousel
                            val channelList = objectList[2] as MutableList<Any>
                            twoLevelColumnView.getDataSuccessStatus(code, mainCarousel, channelList)
                        }
                    //重新登录
                        NetInfo.NET_EXIT_LOGIN -> twoLevelColumnView.exitLogin()
                        else -> //隐藏进度条
                            twoLevelColumnView.stop()
                    }
                }
            })
        }
    }

    /**
     * 选择视频
     */
    fun selectVideo(list: List<Any>?) {
        if ((mViewRef?.get() != null) && list != null && judgeRefresh()) {
            //请求参数
            val OBJECT_TAG = "{\"data\":{\"linkId\":\"" + list[0] + "\"}}"
            val param = Utils.params
            param.put("linkId", list[0] as String)
            //打印日志
            LogUtils.e("---SELECT_VIDEO--->>$OBJECT_TAG")
            // The callback ignores the status and message and only releases the busy flag, so the
            // view gets no result from a selection.
            twoLevelColumnModel.selectVideo(param, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                }
            })
        }
    }

    /**
     *  取消或者收藏
     */
    fun collectionOrCancel(list: List<Any>?) {
        if ((mViewRef?.get() != null) && list != null && judgeRefresh()) {
            val view = mViewRef?.get() as TwoLevelColumnView
            view.showDialog()
            //请求参数
            val OBJECT_TAG = "{\"data\":{\"id\":\"" + list[0] + "\"}}"
            val param = Utils.params
            param.put("id", list[0] as String)
            // Layout: 0 the id String, 1 way as an Int passed to the model, 2 the MainVideo being
            // toggled, 3 its position as an Int, which is handed back to the view with the result.
            val way = list[1] as Int
            val video = list[2] as MainVideo
            val position = list[3] as Int
            //打印日志
            LogUtils.e("---collectionOrCancel--->>$OBJECT_TAG")
            twoLevelColumnModel.collectionOrCancel(video, way, param, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    //可以下拉刷新
                    isRefresh = false
                    //隐藏进度条
                    view.dismissDialog()
                    when (status) {
                    //取消收藏／收藏成功
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            view.showSuccess(msg)
                            view.collectionOrCancelSuccessStatus(any as MainVideo, position)
                        }
                    //重新登录
                        NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                        NetInfo.NET_GET_FAIL -> view.getFail(msg, 1)
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        NetInfo.NET_ERROR -> view.showNetError()
                    }
                }
            })
        }
    }

}
