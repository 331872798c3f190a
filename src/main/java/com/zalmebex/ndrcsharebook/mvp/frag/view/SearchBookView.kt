package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 搜索 - 图书 - ui回调类
 */

interface SearchBookView : BaseView {
}
