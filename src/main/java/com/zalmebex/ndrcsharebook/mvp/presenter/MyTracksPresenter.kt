/*
 * Fetches the user's viewing-track pages, toggles a video's collected state and sends
 * video-selection requests through a tracks model. All three requests share one in-flight flag, so
 * while any is pending, a new call of any kind returns at once. Each callback clears the flag
 * whatever the status. Page loads drive the view's refresh indicator, the toggle shows and
 * dismisses a dialog, and selection reports nothing to the view.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.model.main.MainVideo
import com.zalmebex.ndrcsharebook.model.mytracks.MTItem
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.MyTracksModel
import com.zalmebex.ndrcsharebook.mvp.model.MyTracksModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.MyTracksView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class MyTracksPresenter<T> : BasePresenter<T>() where T : MyTracksView {

    private var isRefresh: Boolean = false
    private val myTracksModel: MyTracksModel = MyTracksModelImpl()

    // Returns false while a request is in flight, otherwise marks one as started
    private fun judgeRefresh(): Boolean {
        return if (isRefresh) false else {
            isRefresh = true
            true
        }
    }

    /**
     * Sends list[0] as the linkId String. The callback only releases the in-flight flag.
     */
    fun selectVideo(list: List<Any>) {
        if (mViewRef?.get() == null || !judgeRefresh()) {
            return
        }
        val infoParams = "{\"data\":{\"linkId\":\"${list[0]}\"}}"
        val getParams = Utils.getParams()
        getParams["linkId"] = list[0] as String
        LogUtils.e("---SELECT_VIDEO--->>$infoParams")
        myTracksModel.selectVideo(
            getParams,
            object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                }
            })
    }

    /**
     * The view and null checks run before judgeRefresh, so a missing view or a null list returns
     * without marking a request as in flight.
     */
    fun collectionOrCancel(list: List<Any>?) {
        if (mViewRef?.get() == null || null == list || !judgeRefresh()) {
            return
        }
        val mView = mViewRef?.get() as MyTracksView
        mView?.showDialog()
        val infoParams = "{\"data\":{\"id\":\"${list[0]}\"}}"
        val getParams = Utils.getParams()
        getParams["id"] = list[0] as String
        // list[1] is the position handed to the model, list[2] is the MainVideo, and list[3] is
        // the array position given back to the view on success. For listOf("7", 3, video, 1), the
        // id "7" is sent, the model gets position 3, and index 1 is reported back.
        val position = list[1] as Int
        val mainVideo = list[2] as MainVideo
        val videoArrayPosition = list[3] as Int
        LogUtils.e("---collectionOrCancel--->>$infoParams")
        myTracksModel.collectionOrCancel(mainVideo, position,
            getParams, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    mView?.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> {
                            mView?.showNetError()
                        }
                        NetInfo.NET_DATA_ERROR -> {
                            mView?.showNetDataError()
                        }
                        NetInfo.NET_GET_FAIL -> {
                            mView?.getFail(msg)
                        }
                        // On success the view first shows the message text, then receives the
                        // MainVideo from the payload together with the array position taken from
                        // list[3].
                        NetInfo.NET_OPERATION_SUCCESS -> {
                            mView?.showSuccess(msg)
                            mView?.collectionOrCancelSuccessStatus(any as MainVideo, videoArrayPosition)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            mView?.exitLogin()
                        }
                    }
                }
            })
    }


    /**
     * Only list[0], the page as a String, is read. Success delivers a list with an Int at index 0
     * and an MTItem at index 1. Every status other than success or logout only stops the refresh
     * indicator.
     */
    fun getMyTracks(list: List<Any>) {
        if (mViewRef?.get() == null || !judgeRefresh()) {
            return
        }
        val mView = mViewRef?.get() as MyTracksView
        mView?.refreshStart()
        val infoParams = "{\"data\":{\"page\":\"${list[0]}\"}}"
        val getParams = Utils.getParams()
        getParams["page"] = list[0] as String
        LogUtils.e("---MY_TRACKS_LIST--->>$infoParams")
        myTracksModel.getMyTracks(getParams, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isRefresh = false
                when (status) {
                    NetInfo.NET_EXIT_LOGIN -> {
                        mView?.exitLogin()
                    }
                    NetInfo.NET_GET_SUCCESS -> {
                        val anyList = any as MutableList<*>
                        mView?.getMyTracksSuccess(anyList[0] as Int, anyList[1] as MTItem)
                    }
                    else -> {
                        mView?.refreshStop()
                    }
                }
            }
        })
    }

}
