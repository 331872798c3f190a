/*
 * Model interface that adds no methods to BaseModel and only restates netOnErrorInfo as a
 * pass-through to the default.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

/**
 * 模型接口
 */
interface StatisticalCenterModel : BaseModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

}
