/*
 * Pairs an ActivationManageView with an ActivationManageModelImpl through BasePresenter; it holds
 * the model but defines no request methods.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.ActivationManageModel
import com.zalmebex.ndrcsharebook.mvp.model.ActivationManageModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.ActivationManageView

class ActivationManagePresenter<T : ActivationManageView> : BasePresenter<T>() {

    private val activationManageModel: ActivationManageModel = ActivationManageModelImpl()
}
