package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 搜索 - 资讯 - ui回调类
 */

interface SearchNewsView : BaseView {
}
