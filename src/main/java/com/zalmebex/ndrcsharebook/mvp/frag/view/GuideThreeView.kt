package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 指南 - ui 回调类
 */

interface GuideThreeView : BaseView {
}
