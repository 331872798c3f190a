package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.util.HashMap

/**
 * describe： 激活 - 选择 - 列表 - view 与 presenter 交互类
 */

interface ActChoiceDataModel : BaseModel {
    fun getList(params: HashMap<String, String>, callback: BaseModel.Callback)
}
