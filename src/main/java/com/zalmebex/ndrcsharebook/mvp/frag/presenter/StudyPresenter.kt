/*
 * Binds a StudyView through BasePresenter and creates its own StudyModelImpl at construction. It
 * declares no methods.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.StudyModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.StudyModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.StudyView

//学习界面
class StudyPresenter<T : StudyView> : BasePresenter<T>() {
    private val studyModel: StudyModel = StudyModelImpl()
}
