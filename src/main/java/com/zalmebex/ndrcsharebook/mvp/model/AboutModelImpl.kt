package com.zalmebex.ndrcsharebook.mvp.model

/**
 * describe： 关于 - view 与 presenter 交互实现类
 */

class AboutModelImpl : AboutModel {
}
