/*
 * Loads the shelves a book can go to and submits a book return, passing positional arguments to
 * ChoiceBookshelvesModel and routing each callback status to ChoiceBookshelvesView. Both
 * operations share one busy flag, so while a shelf list is loading a return request is dropped,
 * and the reverse; judgeRefresh claims the flag before sending and each callback releases it
 * first. Every request is wrapped in the view's dialog, which the callback dismisses.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ChoiceBookshelvesModel
import com.zalmebex.ndrcsharebook.mvp.model.ChoiceBookshelvesModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ChoiceBookshelvesView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.model.bookmanageinfo.Bookshelves

class ChoiceBookshelvesPresenter<T : ChoiceBookshelvesView> : BasePresenter<T>() {
    private var isRefresh = false

    private val choiceBookshelvesModel: ChoiceBookshelvesModel = ChoiceBookshelvesModelImpl()

    /**
     * Returns true and marks the presenter busy only if no request is outstanding; otherwise
     * returns false and the caller does nothing.
     */
    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 获取书架列表
     * @param list
     */
    fun getBookshelvesList(list: List<Any>?) {
        if (mViewRef?.get() == null || list == null) {
            return
        }
        if (judgeRefresh()) {
            val view = mViewRef?.get() as ChoiceBookshelvesView
            view.showDialog()
            val param = "{\"data\":{\"uid\":\"" + list[0] + "\", \"bookid\":\"" + list[1] + "\"}}"
            val params: HashMap<String, String> = Utils.getParams()
            // list holds the user id then the book id, both as Strings; the same values go into
            // the log string above.
            params["uid"] = list[0] as String
            params["bookid"] = list[1] as String
            LogUtils.e("---GET_BOOKSHELVES_LIST--->>$param")
            choiceBookshelvesModel.getBookshelvesList(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        NetInfo.NET_GET_FAIL -> {
                            view.getFail(msg)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            view.exitLogin()
                        }
                        // On NET_GET_SUCCESS the payload is cast unchecked to
                        // ArrayList<Bookshelves>, so the model must deliver that type for this
                        // status.
                        NetInfo.NET_GET_SUCCESS -> view.getBookshelvesListSuccess(any as ArrayList<Bookshelves>)
                    }
                }
            })
        }
    }

    /**
     * 还书
     * @param list
     */
    fun returnBook(list: List<Any>?) {
        if (mViewRef?.get() == null || list == null) {
            return
        }
        if (judgeRefresh()) {
            val view = mViewRef?.get() as ChoiceBookshelvesView
            view.showDialog()
            val param = "{\"data\":{\"bookid\":\"" + list[0] + "\", \"locationid\":\"" + list[1] +
                    "\", \"locationrid\":\"" + list[2] + "\", \"locationcid\":\"" + list[3] + "\"}}"
            val params: HashMap<String, String> = Utils.getParams()
            // The four Strings map in order onto bookid, locationid, locationrid and locationcid;
            // a list shorter than four throws before the request is sent.
            params["bookid"] = list[0] as String
            params["locationid"] = list[1] as String
            params["locationrid"] = list[2] as String
            params["locationcid"] = list[3] as String
            LogUtils.e("---RETURN_BOOK--->>$param")
            choiceBookshelvesModel.returnBook(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    isRefresh = false
                    view.dismissDialog()
                    when (status) {
                        NetInfo.NET_ERROR -> view.showNetError()
                        NetInfo.NET_DATA_ERROR -> view.showNetDataError()
                        NetInfo.NET_GET_FAIL -> {
                            view.getFail(msg)
                        }
                        NetInfo.NET_EXIT_LOGIN -> {
                            view.exitLogin()
                        }
                        // The return succeeds on NET_OPERATION_SUCCESS and passes the server
                        // message straight to the view; other statuses fall through with only the
                        // dialog closed.
                        NetInfo.NET_OPERATION_SUCCESS -> view.returnBookSuccess(msg)
                    }
                }
            })
        }
    }
}
