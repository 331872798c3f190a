package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 新书 - ui回调类
 */

interface StudyNormalView : BaseView {
}
