/*
 * Turns book detail screen actions into requests and routes each result back to the attached view.
 * Each public method takes a positional list, casts its items into the map from Utils.getParams,
 * logs a JSON-like preview and hands the map to one of two models with a callback. The callback
 * maps the NetInfo status onto a view method. Page loads (getTop, getMiddle, getBottom) report
 * through startRefresh and refreshStop. Every other action shows a dialog and shares the single
 * isBDRefresh flag, which judgeRefresh claims and the callback or setBdRefresh clears.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.model.bookdetail.BookInfo
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecord
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecord
import com.zalmebex.ndrcsharebook.model.borrow.BorrowSuccess
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookType
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.BookDetailsModel
import com.zalmebex.ndrcsharebook.mvp.model.BookDetailsModelImpl
import com.zalmebex.ndrcsharebook.mvp.model.BorrowChoiceTypeModel
import com.zalmebex.ndrcsharebook.mvp.model.BorrowChoiceTypeModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.BookDetailsView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import org.json.JSONObject

/**
 * 通过isBDRefresh，解决现在可以多次点击对图书进行操作的问题。
 */

class BookDetailsPresenter<T : BookDetailsView> : BasePresenter<T>() {
    /**
     * Carries every request here except the borrow type list.
     */
    private val bookDetailsModel: BookDetailsModel = BookDetailsModelImpl()
    /**
     * Used only by getBookTypeList.
     */
    private val borrowChoiceTypeModel: BorrowChoiceTypeModel = BorrowChoiceTypeModelImpl()
    /**
     * Shared busy flag for all dialog-style actions, so only one of them is in flight at a time.
     * getTop, getMiddle and getBottom neither read nor set it, so a page load can run alongside an
     * action.
     */
    private var isBDRefresh = false

    /**
     * Expects [id]. A null list or a missing view returns before the flag is claimed.
     */
    fun getBookTypeList(list: List<Any?>?) {
        if (mViewRef?.get() == null || list == null)
            return
        // Claims isBDRefresh until the result comes back.
        if (judgeRefresh()) {
            // The view is resolved once here, and the callback keeps using this reference without
            // checking mViewRef again.
            val view = mViewRef?.get() as BookDetailsView
            view.showDialog()
            // The string is only logged. What goes to the model is the params map built below.
            val json = "{\"data\":{\"id\":\"" + list[0] + "\"}}"

            val params = Utils.getParams()
            // list[0] must be a String, or the cast throws. An empty list throws on the index.
            params["id"] = list[0] as String
            LogUtils.e("---GET_BORROW_BOOK_TYPE_LIST--->>" + json)
            borrowChoiceTypeModel.getList(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // The flag is cleared before any view call, so a view method that starts
                    // another action right away is not rejected by judgeRefresh.
                    isBDRefresh = false
                    view.dismissDialog()
                    // A status that matches no branch only closes the dialog and releases the
                    // flag, with no message shown.
                    when (status) {
                        NetInfo.NET_GET_SUCCESS -> view.getBookTypeListSuccess(any as List<BorrowBookType>)
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        NetInfo.NET_GET_FAIL -> view.getFail(msg)
                        NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                    }
                }
            })
        }
    }

    /**
     * Expects [bookid, url], both Strings. It does not check whether a previous load is still
     * running.
     */
    fun getTop(list: List<Any?>?) {
        if (mViewRef?.get() == null || list == null)
            return

        val view = mViewRef?.get() as BookDetailsView
        view.startRefresh()
        val json = "{\"data\":{\"bookid\":\"" + list[0] + "\"url\":\"" + list[1] + "\"}}"

        val params = Utils.getParams()
        params["bookid"] = list[0] as String
        params["url"] = list[1] as String
        LogUtils.e("---USER_BOOK_DETAIL--->>" + json)
        bookDetailsModel.getTop(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                when (status) {
                    NetInfo.NET_GET_SUCCESS -> view.getTopSuccess(any as BookInfo)
                    // The first argument of refreshStop identifies the section: 0 for this top
                    // load, 1 for getMiddle and 2 for getBottom.
                    NetInfo.NET_GET_FAIL -> view.refreshStop(0, msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                    else -> {
                        var str = BaseApplication.mContext.resources.getString(R.string.net_error_check_net)
                        view.refreshStop(0, str)
                    }
                }
            }
        })
    }

    /**
     * Expects [uid, bookid, page, mark]. mark is passed to the model and also decides the type of
     * data[1] below. Unlike getTop and getBottom, this method does not call startRefresh.
     */
    fun getMiddle(list: List<Any?>?) {
        if (mViewRef?.get() == null || list == null)
            return

        val view = mViewRef?.get() as BookDetailsView
        val json = "{\"data\":{\"bookid\":\"" + list[1] + "\", \"page\":\"" + list[2] + "\"}}"

        val params = Utils.getParams()
        params["uid"] = list[0] as String
        params["bookid"] = list[1] as String
        params["page"] = list[2] as String
        // The cast needs a boxed Int at index 3. A String such as "1" throws here.
        val mark = list[3] as Int
        LogUtils.e("---getMiddle--->>" + json)
        bookDetailsModel.getMiddle(mark, params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                when (status) {
                    NetInfo.NET_GET_SUCCESS -> {
                        // Example: with mark 2 and a result of [3, records], the view gets
                        // getMiddleSuccess(3, records). A mark of 5 takes the else branch and
                        // casts records to List<RecommendRecord>.
                        val data = any as MutableList<*>
                        when (mark) {
                            // mark 1 gives a JSONObject, mark 2 a List<BorrowRecord>, and any other
                            // value a List<RecommendRecord>. data[0] is always cast to Int.
                            1 -> view.getMiddleSuccess(data[0] as Int, data[1] as JSONObject)
                            2 -> view.getMiddleSuccess(data[0] as Int, data[1] as List<BorrowRecord>)
                            else -> view.getMiddleSuccess(data[0] as Int, data[1] as List<RecommendRecord>)
                        }
                    }
                    // Failures are reported against section 1, so the view can stop only the
                    // middle part's loading state.
                    NetInfo.NET_GET_FAIL -> view.refreshStop(1, msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                    else -> {
                        var str = BaseApplication.mContext.resources.getString(R.string.net_error_check_net)
                        view.refreshStop(1, str)
                    }
                }
            }
        })
    }

    /**
     * Expects [bookid]. Like getTop, it shows the refresh indicator and ends through refreshStop,
     * here with section 2.
     */
    fun getBottom(list: List<Any?>?) {
        if (mViewRef?.get() == null || list == null)
            return

        val view = mViewRef?.get() as BookDetailsView
        view.startRefresh()
        val json = "{\"data\":{\"bookid\":\"" + list[0] + "\"}}"

        val params = Utils.getParams()
        params["bookid"] = list[0] as String
        LogUtils.e("---BOOK_DETAIL_LIKE--->>" + json)
        bookDetailsModel.getBottom(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                when (status) {
                    // The model's result is cast to a mutable list of MainBook and passed on
                    // without copying.
                    NetInfo.NET_GET_SUCCESS -> view.getBottomSuccess(any as MutableList<MainBook>)
                    NetInfo.NET_GET_FAIL -> view.refreshStop(2, msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                    else -> {
                        var str = BaseApplication.mContext.resources.getString(R.string.net_error_check_net)
                        view.refreshStop(2, str)
                    }
                }
            }
        })
    }

    /**
     * Test-and-set: the first caller gets true and sets the flag. Every later caller gets false
     * until a callback or setBdRefresh clears it.
     */
    private fun judgeRefresh(): Boolean {
        if (isBDRefresh) {
            return false
        } else {
            isBDRefresh = true
            return true
        }
    }

    /**
     * Expects [bookid, mark]. mark is passed to the model, which chooses between collecting and
     * cancelling.
     */
    fun collectionOrCancel(list: List<Any?>?) {
        // judgeRefresh comes last in the condition. The flag is therefore claimed only when a
        // request will really be sent and a callback will release it.
        if (mViewRef?.get() == null || list == null || !judgeRefresh())
            return
        val view = mViewRef?.get() as BookDetailsView
        view.showDialog()
        val json = "{\"data\":{\"bookid\":\"" + list[0] + "\"}}"

        val params = Utils.getParams()
        params["bookid"] = list[0] as String
        // mark must be a boxed Int. The model decides what it means.
        val mark = list[1] as Int
        LogUtils.e("---collectionOrCancel--->>" + json)
        bookDetailsModel.collectionOrCancel(mark, params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    // On success the server message is shown before collectionOrCancelSuccess lets
                    // the view update its state.
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.showSuccess(msg)
                        view.collectionOrCancelSuccess()
                    }
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }

    /**
     * Expects [bookid]. The list parameter is non-null here, so only the view is checked.
     */
    fun recommendCancel(list: List<Any?>) {
        if (mViewRef?.get() == null || !judgeRefresh())
            return
        val view = mViewRef?.get() as BookDetailsView

        view.showDialog()
        val json = "{\"data\":{\"bookid\":\"" + list[0] + "\"}}"

        val params = Utils.getParams()
        params["bookid"] = list[0] as String
        LogUtils.e("---RECOMMEND_CANCLE--->>" + json)
        bookDetailsModel.recommendCancel(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        // Unlike the other actions, success here calls only recommendCancelSuccess
                        // and shows no server message.
                        view.recommendCancelSuccess()
                    }
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }

    /**
     * Expects [id, position]. position is not sent. It is passed back to removeSuccess.
     */
    fun remove(list: List<Any?>) {
        if (mViewRef?.get() == null || !judgeRefresh())
            return

        val view = mViewRef?.get() as BookDetailsView
        view.showDialog()
        val json = "{\"data\":{\"id\":\"" + list[0] + "\"}}"

        val params = Utils.getParams()
        params["id"] = list[0] as String
        // position is never sent. The callback captures it and hands it to removeSuccess.
        val position = list[1] as Int
        LogUtils.e("---BOOK_DEL_COMMENT--->>" + json)
        bookDetailsModel.remove(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> view.removeSuccess(position)
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }

    /**
     * Expects [mark, position, id, content, userId]. userId is read only when mark is not
     * 1. mark and position are handed back to commentSuccess and are not sent.
     */
    fun comment(list: List<Any?>) {
        if (mViewRef?.get() == null || !judgeRefresh())
            return

        val view = mViewRef?.get() as BookDetailsView
        view.showDialog()
        val json: String
        var params = Utils.getParams()
        // mark and position must be boxed Ints at indexes 0 and 1, whichever branch runs.
        val mark = list[0] as Int

        val position = list[1] as Int

        // When mark is 1, only id and content are sent. Any other value also sends userId
        // from list[4], so the list then needs five elements.
        if (mark == 1) {
            // Example: [1, 4, "c7", "hi"] sends id "c7" and content "hi". Success then calls
            // commentSuccess(item, 1, 4).
            json = "{\"data\":{\"id\":\"" + list[2] + "\", \"content\":\"" + list[3] + "\"}}"

            params["id"] = list[2] as String
            params["content"] = list[3] as String
        } else {
            json = "{\"data\":{\"id\":\"" + list[2] + "\", \"userId\":\"" + list[4] + "\", \"content\":\"" + list[3] + "\"}}"

            params["id"] = list[2] as String
            params["userId"] = list[4] as String
            params["content"] = list[3] as String
        }
        LogUtils.e("---BOOK_REPLY_COMMENT--->>" + json)
        bookDetailsModel.comment(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        // The result is cast to the CommentItem returned by the model and sent
                        // together with the original mark and position.
                        view.commentSuccess(any as CommentItem, mark, position)
                    }
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }

    /**
     * Expects [id, CircleItem, position]. Only id is sent. The CircleItem and position go back to
     * goodSuccess unchanged.
     */
    fun good(list: List<Any?>) {
        if (mViewRef?.get() == null || !judgeRefresh())
            return

        val view = mViewRef?.get() as BookDetailsView
        view.showDialog()
        val json = "{\"data\":{\"id\":\"" + list[0] + "\"}}"

        val params = Utils.getParams()
        params["id"] = list[0] as String
        // The CircleItem is not sent. It is kept so goodSuccess can update that same item at
        // position.
        val agObj = list[1] as CircleItem
        val position = list[2] as Int
        LogUtils.e("---BOOK_LIKE_COMMENT--->>" + json)
        bookDetailsModel.good(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.showSuccess(msg)
                        view.goodSuccess(agObj, position)
                    }
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }

    /**
     * Same list shape as good, [id, CircleItem, position]. Only id is sent, and success calls
     * goodCancelSuccess instead.
     */
    fun goodCancel(list: List<Any?>) {
        if (mViewRef?.get() == null || !judgeRefresh())
            return

        val view = mViewRef?.get() as BookDetailsView
        view.showDialog()
        val json = "{\"data\":{\"id\":\"" + list[0] + "\"}}"

        val params = Utils.getParams()
        params["id"] = list[0] as String
        val agObj = list[1] as CircleItem
        val position = list[2] as Int
        LogUtils.e("---BOOK_LIKE_COMMENT_CANCLE--->>" + json)
        bookDetailsModel.goodCancel(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.showSuccess(msg)
                        view.goodCancelSuccess(agObj, position)
                    }
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }

    /**
     * Clears the busy flag from outside. The next guarded action then passes judgeRefresh even if
     * an earlier callback has not run yet.
     */
    fun setBdRefresh() {
        isBDRefresh = false
    }

    /**
     * Expects [bookid, url], both Strings. On success the result is cast to BorrowSuccess for the
     * view.
     */
    fun borrowBook(list: List<Any?>) {
        if (mViewRef?.get() == null || !judgeRefresh())
            return

        val view = mViewRef?.get() as BookDetailsView
        view.showDialog()
        val json = "{\"data\":{\"bookid\":\"" + list[0] + "\"url\":\"" + list[1] + "\"}}"

        val params = Utils.getParams()
        params["bookid"] = list[0] as String
        params["url"] = list[1] as String
        LogUtils.e("---BORROW_BOOK--->>" + json)
        bookDetailsModel.borrowBook(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.showSuccess(msg)
                        // Called after showSuccess, so the server message appears before the view
                        // handles the borrow result.
                        view.borrowBookSuccess(any as BorrowSuccess)
                    }
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }

    /**
     * Expects [uid, bookid], both Strings. Both are sent.
     */
    fun continueBook(list: List<Any?>) {
        if (mViewRef?.get() == null || !judgeRefresh())
            return

        val view = mViewRef?.get() as BookDetailsView
        view.showDialog()
        val json = "{\"data\":{\"uid\":\"" + list[0] + "\", \"bookid\":\"" + list[1] + "\"}}"

        val params = Utils.getParams()
        params["uid"] = list[0] as String
        params["bookid"] = list[1] as String
        LogUtils.e("---CONTINUE_BOOK--->>" + json)
        bookDetailsModel.continueBook(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.showSuccess(msg)
                        // continueBook, reserveBook and reserveCancel all end here, each passing
                        // the BookInfo returned by its model call.
                        view.continueAndReserveBookSuccess(any as BookInfo)
                    }
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }

    /**
     * Expects [bookid]. Claims isBDRefresh with judgeRefresh before sending, and its callback
     * sets it back to false.
     */
    fun reserveBook(list: List<Any?>) {
        LogUtils.e("-----返回")
        if (mViewRef?.get() == null) {
            // Inside this branch the view is null, so the || stops at its first operand,
            // judgeRefresh is not called and the flag stays unclaimed.
            LogUtils.e("-----返回" + (mViewRef?.get() == null || !judgeRefresh()))
            return
        }
        // The flag is claimed only after the view is known to exist, the same order the other
        // guarded methods use.
        if (!judgeRefresh())
            return
        val view = mViewRef?.get() as BookDetailsView
        view.showDialog()
        val json = "{\"data\":{\"bookid\":\"" + list[0] + "\"}}"

        val params = Utils.getParams()
        params["bookid"] = list[0] as String
        LogUtils.e("---RESERVE_BOOK--->>" + json)
        bookDetailsModel.reserveBook(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.showSuccess(msg)
                        view.continueAndReserveBookSuccess(any as BookInfo)
                    }
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }

    /**
     * Expects [bookid]. The view check and judgeRefresh share one condition, in the same order as
     * collectionOrCancel.
     */
    fun reserveCancel(list: List<Any?>) {
        if (mViewRef?.get() == null || !judgeRefresh()) return

        val view = mViewRef?.get() as BookDetailsView
        view.showDialog()
        val json = "{\"data\":{\"bookid\":\"" + list[0] + "\"}}"

        val params = Utils.getParams()
        params["bookid"] = list[0] as String
        LogUtils.e("---RESERVE_CANCLE--->>" + json)
        bookDetailsModel.reserveCancel(params, object : BaseModel.Callback {
            override fun onResult(any: Any, msg: String, status: Int) {
                isBDRefresh = false
                view.dismissDialog()
                when (status) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        view.showSuccess(msg)
                        // Reports through the same view method as continueBook and reserveBook,
                        // with the BookInfo returned by the model.
                        view.continueAndReserveBookSuccess(any as BookInfo)
                    }
                    NetInfo.NET_ERROR -> view.showNetError()
                    NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                    NetInfo.NET_GET_FAIL -> view.getFail(msg)
                    NetInfo.NET_EXIT_LOGIN -> view.exitLogin()
                }
            }
        })
    }
}
