/*
 * Sends a book recommendation for a RecommendBookView. recommend expects four entries: a type Int,
 * an identifier, a content string and a notice string. It shows a dialog, builds the parameters
 * and hands them, with the type, to RecommendBookModel. The isRefresh flag blocks a second call
 * until onResult clears it. The callback dismisses the dialog before dispatching the state.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.RecommendBookModel
import com.zalmebex.ndrcsharebook.mvp.model.RecommendBookModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.RecommendBookView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils

class RecommendBookPresenter<T : RecommendBookView> : BasePresenter<T>() {
    private val recommendBookModel: RecommendBookModel = RecommendBookModelImpl()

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
     * 推荐书籍
     */
    fun recommend(objects: List<Any>) {
        if (mViewRef?.get() == null || !judgeRefresh()) return

        val recommendView = mViewRef?.get() as RecommendBookView
        recommendView.showDialog()
        // Type 1 sends objects[1] under the key id, and any other type sends it under bookid. For
        // example, type 2 with "42" puts bookid=42.
        val recommendType = (objects[0] as Int)
        val json: String = "{\"data\":{\"${if (recommendType == 1) "id" else "bookid"}\":\"${objects[1]}\", \"content\":\"${objects[2]}\", \"notice\":\"${objects[3]}\"}}"
        val params = Utils.getParams()
        params.put(if (recommendType == 1) "id" else "bookid", objects[1] as String)
        params.put("content", objects[2] as String)
        params.put("notice", objects[3] as String)
        LogUtils.e("---recommend--->>$json")
        recommendBookModel.recommend(recommendType, params, object : BaseModel.Callback {
            override fun onResult(result: Any, msg: String, state: Int) {
                isRefresh = false
                recommendView.dismissDialog()
                // Only the five listed states reach the view; any other state only clears the flag
                // and dismisses the dialog.
                when (state) {
                    NetInfo.NET_OPERATION_SUCCESS -> {
                        recommendView.recommendSuccess()
                    }
                    NetInfo.NET_EXIT_LOGIN -> recommendView.exitLogin()
                    NetInfo.NET_ERROR -> recommendView.showNetError()
                    NetInfo.NET_DATA_ERROR -> recommendView.showNetDataError()
                    NetInfo.NET_GET_FAIL -> recommendView.getFail(msg)
                }
            }
        })
    }
}
