/*
 * Binds a StudyNormalView through BasePresenter and creates its own StudyNormalModelImpl when
 * constructed. It declares no methods of its own.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.presenter

import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.frag.model.StudyNormalModel
import com.zalmebex.ndrcsharebook.mvp.frag.model.StudyNormalModelImpl
import com.zalmebex.ndrcsharebook.mvp.frag.view.StudyNormalView

//学习界面
class StudyNormalPresenter<T : StudyNormalView> : BasePresenter<T>() {
    private val studyNormalModel: StudyNormalModel = StudyNormalModelImpl()
}
