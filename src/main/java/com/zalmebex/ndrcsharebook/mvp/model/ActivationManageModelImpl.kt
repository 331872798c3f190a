/*
 * Implements ActivationManageModel with no requests; netOnErrorInfo simply forwards to BaseModel's
 * default behaviour.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

class ActivationManageModelImpl : ActivationManageModel {
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }

}
