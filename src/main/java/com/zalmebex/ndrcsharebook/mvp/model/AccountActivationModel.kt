/*
 * Declares the five activation requests. Each takes form parameters as a String map and reports
 * its outcome through a BaseModel.Callback rather than a return value.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.util.HashMap

/**
 * describe： 激活 - view 与 presenter 交互类
 */

interface AccountActivationModel : BaseModel {

    fun getAuthCode(params: HashMap<String, String>, callback: BaseModel.Callback)
    fun judgeName(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun judgeSecond(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun threeConfirm(params: HashMap<String, String>, callback: BaseModel.Callback)

    fun threeConfirm2(params: HashMap<String, String>, callback: BaseModel.Callback)
}
