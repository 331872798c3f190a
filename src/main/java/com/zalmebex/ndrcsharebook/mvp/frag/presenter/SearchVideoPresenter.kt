/*
 * Binds a SearchVideoView through BasePresenter and creates its own SearchVideoModelImpl when
 * constructed. It declares no methods of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.SearchVideoModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.SearchVideoModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.SearchVideoView

class SearchVideoPresenter<T : SearchVideoView> : BasePresenter<T>() {
    private val searchVideoModel: SearchVideoModel = SearchVideoModelImpl()
}
