package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 借阅 - ui回调类
 */

interface BorrowView : BaseView {
}
