package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 首页 - ui回调类
 */

interface MainFragmentView : BaseView {
}
