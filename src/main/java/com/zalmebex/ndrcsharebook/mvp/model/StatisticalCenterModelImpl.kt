/*
 * Implementation of StatisticalCenterModel whose only member forwards network errors to
 * BaseModel's default handling.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

/**
 * 模型实现
 */
class StatisticalCenterModelImpl : StatisticalCenterModel {

    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }


}
