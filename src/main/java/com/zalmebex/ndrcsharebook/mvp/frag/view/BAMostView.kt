package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 馆藏文献 - 热门推荐 - ui回调类
 */

interface BAMostView : BaseView {
}
