package com.zalmebex.ndrcsharebook.mvp.frag.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

/**
 * describe： 频道 - 刊物 - ui回调类
 */

interface ChannelNormalView : BaseView {
}
