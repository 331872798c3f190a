package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 馆藏文献 — 30天文献排行 - ui回调类
 */

interface BAThirtyView : BaseView {
}
