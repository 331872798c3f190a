/*
 * Drives a normative document detail screen: each public method reads the view from mViewRef,
 * unpacks a positional params list, fills the map from Utils.getParams(), and hands it to a
 * NormativeDocumentModelImpl with a callback that maps the status code to view calls. If the view
 * is gone, nothing is sent. The three read methods report failure through refreshStop, tagged with
 * section 0, 1 or 2. The write methods share isNDRefresh through judgeRefresh, so a second write
 * is dropped while the first still awaits its callback. Status 2 always leads to exitLogin.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecord
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecord
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.model.normativedocument.NDBottom
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.NormativeDocumentModel
import com.zalmebex.ndrcsharebook.mvp.model.NormativeDocumentModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.NormativeDocumentView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import org.json.JSONObject

/**
 * T is bound to NormativeDocumentView so the callbacks can call its screen methods directly.
 */
class NormativeDocumentPresenter<T : NormativeDocumentView> : BasePresenter<T>() {

    /**
     * Created once in init; every request in this class goes through this model.
     */
    private val normativeDocumentModel: NormativeDocumentModel

    /**
     * True from the start of a write request until its callback runs; the read methods never touch
     * it.
     */
    private var isNDRefresh=false

    init {
        normativeDocumentModel= NormativeDocumentModelImpl()
    }

    /**
     * 标准文件详情
     */
    fun getTop(params: List<Any>?){
        // The view is read once here and captured by the callback, so the callback uses this same
        // instance even if the reference clears later.
        val view = mViewRef?.get()
        if (view != null&&params!=null){
            // Paired with refreshStop(0, ...) on failure, where 0 marks this top section.
            view.startRefresh()
            val data=params[0]
            // This JSON string is only written to the log below; the request itself carries
            // baseHttpParams.
            val httpParams = "{\"data\":{\"id\":\"$data\"}}"
            val baseHttpParams = Utils.getParams()
            // params[0] must be a String id; any other type throws ClassCastException before a
            // request is made.
            baseHttpParams.put("id",data as String)

            LogUtils.e("---"+"USER_ND_DETAIL"+"--->>$httpParams")
            normativeDocumentModel.getTop(baseHttpParams,object : BaseModel.Callback {
                override fun onResult(resultObj: Any, msg: String, status: Int) {
                    // NET_GET_SUCCESS passes the result cast to EBookInfo, NET_GET_FAIL shows the
                    // server message, and status 2 logs out. Any other status shows a local
                    // network error text.
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {//成功
                            view.getTopSuccess(resultObj as EBookInfo)
                        }//失败
                        NetInfo.NET_GET_FAIL -> view.refreshStop(0 ,msg)
                        2//登录过期
                        -> view.exitLogin()
                        else -> {//网络错误
                            // Shadows the callback's msg, so the server text is replaced by the
                            // localized network error string.
                            val msg = BaseApplication.mContext.resources.getString(R.string.net_error_check_net)
                            view.refreshStop(0,msg)
                        }
                    }
                }
            })
        }
    }

    /**
     * 借阅记录或者推荐记录或者阅读进度
     */
    fun getMiddle(params: List<Any>?){
        // Expects params as [bookId String, page String, type Int]. Unlike getTop and getBottom,
        // it does not call startRefresh first.
        val view = mViewRef?.get()
        if (view != null&&params!=null){
            val data0=params[0]
            val data1=params[1]
            val httpParams = "{\"data\":{\"bookid\":\"$data0\", \"page\":\"$data1\"}}"
            val baseHttpParams = Utils.getParams()
            baseHttpParams.put("id",data0 as String)
            baseHttpParams.put("page",data1 as String)
            // type is passed to the model and also picks how result[1] is cast in the callback.
            val type=params[2] as Int
            LogUtils.e("---"+"getMiddle"+"--->>$httpParams")
            normativeDocumentModel.getMiddle(type,baseHttpParams, object : BaseModel.Callback {
                override fun onResult(resultObj: Any, msg: String, status: Int) {
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {//成功
                            // The result is read as a two-element list: an Int at index 0 and a
                            // payload at index 1 whose type depends on type.
                            val result=resultObj as MutableList<Any>
                            when(type){
                                1->{//第一类型
                                    // Type 1 hands the payload on as a raw JSONObject.
                                    view.getMiddleSuccess(result[0] as Int ,result[1] as JSONObject)
                                }
                                2->{//第二类型
                                    view.getMiddleSuccess(result[0] as Int ,result[1] as List<BorrowRecord>)
                                }
                                else->{//其他类型
                                    view.getMiddleSuccess(result[0] as Int ,result[1] as List<RecommendRecord>)
                                }
                            }
                        }//失败
                        // Section index 1 tells the view which part stopped refreshing.
                        NetInfo.NET_GET_FAIL -> view.refreshStop(1 ,msg)
                        2//登录过期
                        -> view.exitLogin()
                        else -> {//网络错误
                            val msg = BaseApplication.mContext.resources.getString(R.string.net_error_check_net)
                            view.refreshStop(1,msg)
                        }
                    }
                }
            })
        }
    }

    /**
     * 标准文件相关推荐
     */
    fun getBottom(params: List<Any>?){
        val view = mViewRef?.get()
        if (view != null&&params!=null){
            // Paired with refreshStop(2, ...) on failure, where 2 marks this bottom section.
            view.startRefresh()
            val data=params[0]
            val httpParams = "{\"data\":{\"id\":\"$data\"}}"
            val baseHttpParams = Utils.getParams()
            baseHttpParams.put("id",data as String)
            LogUtils.e("---"+"ND_RELEVANT"+"--->>$httpParams")

            normativeDocumentModel.getBottom(baseHttpParams,object : BaseModel.Callback {
                override fun onResult(resultObj: Any, msg: String, status: Int) {
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> {//成功
                            // Generic casts are unchecked at runtime, so a list with other element
                            // types fails only when its elements are used.
                            view.getBottomSuccess(resultObj as List<NDBottom>)
                        }//失败
                        NetInfo.NET_GET_FAIL -> view.refreshStop(2 ,msg)
                        2//登录过期
                        -> view.exitLogin()
                        else -> {//网络错误
                            val msg = BaseApplication.mContext.resources.getString(R.string.net_error_check_net)
                            view.refreshStop(2,msg)
                        }
                    }
                }
            })
        }
    }

    /**
     * 判断是否需要查询
     */
    private fun judgeRefresh(): Boolean {
        // Example: a double tap on a write button makes two calls; the first sets the flag and
        // returns true, the second sees true and returns false, so no dialog or request starts
        // until the first callback clears it.
        if (isNDRefresh) {
            return false
        }
        isNDRefresh=true
        return true
    }

    /**
     * 标准文件收藏或者取消收藏
     */
    fun collectionOrCancel(params: List<Any>?){
        // Expects params as [id String, type Int]; type is forwarded unchanged to the model.
        val view = mViewRef?.get()
        if (view != null&&params!=null&& judgeRefresh()){
            view.showDialog()
            val data=params[0]
            val httpParams = "{\"data\":{\"id\":\"$data\"}}"
            val baseHttpParams = Utils.getParams()
            baseHttpParams.put("id",data as String)
            LogUtils.e("---"+"collectionOrCancel"+"--->>$httpParams")
            val type=params[1] as Int
            normativeDocumentModel.collectionOrCancel(type,baseHttpParams,object : BaseModel.Callback {
                override fun onResult(resultObj: Any, msg: String, status: Int) {
                    // The flag is cleared and the dialog dismissed before the status switch, so
                    // every outcome, even one that falls into the empty else, releases the guard.
                    isNDRefresh=false
                    view.dismissDialog()
                    when (status) {
                        // Write calls succeed on NET_OPERATION_SUCCESS, not NET_GET_SUCCESS.
                        // NET_ERROR and NET_DATA_ERROR have their own view handlers, and unmatched
                        // statuses are ignored.
                        NetInfo.NET_OPERATION_SUCCESS -> {//成功
                            view.showSuccess(msg)
                            view.collectionOrCancelSuccess()
                        }//失败
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        2//登录过期
                        -> view.exitLogin()
                        else -> {
                        }
                    }
                }
            })
        }
    }
    /**
     * 标准文件取消推荐
     */
    fun recommendCancel(params: List<Any>){
        // Unlike the read methods, params is non-null here and only index 0, the id, is used.
        val view = mViewRef?.get()
        if (view != null&& judgeRefresh()){
            view.showDialog()
            val baseHttpParams = Utils.getParams()
            val httpParams = "{\"data\":{\"id\":\"${params[0]}\"}}"
            baseHttpParams.put("id",params[0] as String)

            LogUtils.e("---"+"recommendCancel"+"--->>$httpParams")
            normativeDocumentModel.recommendCancel(baseHttpParams,object : BaseModel.Callback {
                override fun onResult(resultObj: Any, msg: String, status: Int) {
                    isNDRefresh=false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {//成功
                            view.recommendCancelSuccess()
                        }//失败
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        2//登录过期
                        -> view.exitLogin()
                        else -> {
                        }
                    }
                }
            })
        }
    }

    /**
     * 删除评论
     */
    fun remove(params: List<Any>){
        val view = mViewRef?.get()
        if (view != null&& judgeRefresh()){
            view.showDialog()
            val baseHttpParams = Utils.getParams()
            val httpParams = "{\"data\":{\"id\":\"${params[0]}\"}}"
            baseHttpParams.put("id",params[0] as String)

            // position is not sent to the server; the callback passes it back so the view knows
            // which row to update.
            val position=params[1] as Int
            LogUtils.e("---"+"EBOOK_DEL_COMMENT"+"--->>$httpParams")
            normativeDocumentModel.remove(baseHttpParams,object : BaseModel.Callback {
                override fun onResult(resultObj: Any, msg: String, status: Int) {
                    isNDRefresh=false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {//成功
                            view.removeSuccess(position)
                        }//失败
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        2//登录过期
                        -> view.exitLogin()
                        else -> {
                        }
                    }
                }
            })
        }
    }

    /**
     * 标准文件评论或者回复评论
     */
    fun comment(params: List<Any?>){
        // params layout: [0] commentType Int, [1] position Int, [2] id String, [3] content String,
        // and for replies [4] userId String. The list allows nulls, but the casts to non-null
        // types throw if a used slot is null.
        val view = mViewRef?.get()
        if (view != null&& judgeRefresh()){
            view.showDialog()
            val baseHttpParams = Utils.getParams()
            val httpParams: String
            val commentType=params[0] as Int
            val position=params[1] as Int
            // commentType 1 sends id and content. Any other value also reads userId from index 4,
            // so a reply needs a list of at least five elements.
            if(commentType==1){//评论
                httpParams = "{\"data\":{\"id\":\"${params[2]}\", \"content\":\"${params[3]}\"}}"
                baseHttpParams.put("id",params[2] as String)
                baseHttpParams.put("content",params[3] as String)
            }else{//回复
                httpParams = "{\"data\":{\"id\":\"${params[2]}\", \"userId\":\"${params[4]}\", \"content\":\"${params[3]}\"}}"
                baseHttpParams.put("id",params[2] as String)
                baseHttpParams.put("userId",params[4] as String)
                baseHttpParams.put("content",params[3] as String)
            }

            LogUtils.e("---"+"EBOOK_REPLY_COMMENT"+"--->>$httpParams")
            normativeDocumentModel.comment(baseHttpParams,object : BaseModel.Callback {
                override fun onResult(resultObj: Any, msg: String, status: Int) {
                    isNDRefresh=false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {//成功
                            // The server's CommentItem is passed on with commentType and position
                            // unchanged, so the view can place it as a new comment or as a reply.
                            view.commentSuccess(resultObj as CommentItem,commentType,position)
                        }//失败
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        2//登录过期
                        -> view.exitLogin()
                        else -> {
                        }
                    }
                }
            })
        }
    }

    /**
     * 评论点赞
     */
    fun good(params: List<Any>){
        // Expects params as [id String, CircleItem, position Int]; only the id is sent.
        val view = mViewRef?.get()
        if (view != null&& judgeRefresh()){
            view.showDialog()
            val baseHttpParams = Utils.getParams()
            val httpParams = "{\"data\":{\"id\":\"${params[0]}\"}}"
            baseHttpParams.put("id",params[0] as String)

            // circleItem and position are kept in the closure for goodSuccess rather than sent
            // with the request.
            val circleItem=params[1] as CircleItem
            val position=params[2] as Int
            LogUtils.e("---"+"BOOK_LIKE_COMMENT"+"--->>$httpParams")
            normativeDocumentModel.good(baseHttpParams,object : BaseModel.Callback {
                override fun onResult(resultObj: Any, msg: String, status: Int) {
                    isNDRefresh=false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {//成功
                            // The server message is shown before the view updates the liked item.
                            view.showSuccess(msg)
                            view.goodSuccess(circleItem,position)
                        }//失败
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        2//登录过期
                        -> view.exitLogin()
                        else -> {
                        }
                    }
                }
            })
        }
    }

    /**
     * 评论取消点赞
     */
    fun goodCancel(params: List<Any>){
        // Takes the same params layout as good; the only difference is that it calls goodCancel on
        // the model and goodCancelSuccess on the view.
        val view = mViewRef?.get()
        if (view != null&& judgeRefresh()){
            view.showDialog()
            val baseHttpParams = Utils.getParams()
            val httpParams = "{\"data\":{\"id\":\"${params[0]}\"}}"
            baseHttpParams.put("id",params[0] as String)

            val circleItem=params[1] as CircleItem
            val position=params[2] as Int
            LogUtils.e("---"+"BOOK_LIKE_COMMENT_CANCLE"+"--->>$httpParams")
            normativeDocumentModel.goodCancel(baseHttpParams,object : BaseModel.Callback {
                override fun onResult(resultObj: Any, msg: String, status: Int) {
                    // As in good, the guard is released before any branch so a later like or
                    // cancel can run.
                    isNDRefresh=false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_OPERATION_SUCCESS -> {//成功
                            view.showSuccess(msg)
                            view.goodCancelSuccess(circleItem,position)
                        }//失败
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        2//登录过期
                        -> view.exitLogin()
                        else -> {
                        }
                    }
                }
            })
        }
    }
}
