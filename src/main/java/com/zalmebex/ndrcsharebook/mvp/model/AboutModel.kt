package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

/**
 * describe： 关于 - view 与 presenter 交互类
 */

interface AboutModel : BaseModel {
}
