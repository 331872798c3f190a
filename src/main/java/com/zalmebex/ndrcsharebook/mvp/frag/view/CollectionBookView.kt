package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 收藏 - 书籍 - ui回调类
 */

interface CollectionBookView : BaseView {
}
