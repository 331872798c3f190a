package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 馆藏文献 - 最新上架 - ui回调类
 */

interface BANewView : BaseView {
}
