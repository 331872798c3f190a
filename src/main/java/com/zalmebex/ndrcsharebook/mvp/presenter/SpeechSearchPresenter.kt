/*
 * Holds a SpeechSearchModelImpl for a SpeechSearchView presenter but defines no methods, so
 * nothing here calls the model.
 */
package com.zalmebex.ndrcsharebook.mvp.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.model.SpeechSearchModel
import com.zalmebex.ndrcsharebook.mvp.model.SpeechSearchModelImpl
import com.zalmebex.ndrcsharebook.mvp.view.SpeechSearchView

class SpeechSearchPresenter<T : SpeechSearchView> : BasePresenter<T>() {
    private val speechSearchModel: SpeechSearchModel = SpeechSearchModelImpl()
}
