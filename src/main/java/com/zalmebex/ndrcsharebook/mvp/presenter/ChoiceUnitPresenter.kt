/*
 * Sends a selected office id to ChoiceUnitModel, guarded by a busy flag that judgeRefresh claims
 * and the callback releases; no dialog is shown and no result reaches the view.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ChoiceUnitModel
import com.zalmebex.ndrcsharebook.mvp.model.ChoiceUnitModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ChoiceUnitView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils

class ChoiceUnitPresenter<T : ChoiceUnitView> : BasePresenter<T>() {
    private var isRefresh = false

    private val choiceUnitModel: ChoiceUnitModel = ChoiceUnitModelImpl()

    private fun judgeRefresh(): Boolean {
        if (isRefresh) {
            return false
        }
        isRefresh = true
        return true
    }

    /**
     * 选择单位
     *
     * @param list
     */
    fun selectUnit(list: List<Any?>?) {
        if (mViewRef?.get() == null || list == null) {
            return
        }
        if (judgeRefresh()) {
            // 视图已被回收时直接失败
            mViewRef?.get() as ChoiceUnitView
            val param = "{\"data\":{\"officeId\":\"" + list[0] + "\"}}"
            val params: HashMap<String, String> = Utils.getParams()
            // Only list[0] is used, and it must be a non-null String, since the cast is to a
            // non-nullable type.
            params["officeId"] = list[0] as String
            LogUtils.e("---SELECT_UNIT--->>$param")
            choiceUnitModel.selectUnit(params, object : BaseModel.Callback {
                override fun onResult(any: Any, msg: String, status: Int) {
                    // The callback ignores the status, message and payload; its only effect is to
                    // let the next selectUnit call through.
                    isRefresh = false
                }
            })
        }
    }

}
