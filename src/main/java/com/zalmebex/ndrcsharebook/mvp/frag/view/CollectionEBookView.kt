package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 收藏 - 电子刊物 - ui回调类
 */

interface CollectionEBookView : BaseView {
}
