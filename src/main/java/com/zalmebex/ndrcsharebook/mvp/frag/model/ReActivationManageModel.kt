/*
 * Asynchronous contract for re-activation review: one call fetches accounts waiting for review,
 * the other submits a review decision, and both report through BaseModel.Callback instead of
 * returning values.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

/**
 * 类描述：再启用管理
 */

interface ReActivationManageModel : BaseModel {
    /**
     * 获取待审核的再启用账户
     */
    fun getActivations(params: HashMap<String, String>, callback: BaseModel.Callback)


    /**
     * 再启用账号审核
     */
    fun activationAudit(params: HashMap<String, String>, callback: BaseModel.Callback)


    /**
     * The override only calls BaseModel's implementation, so behaviour matches inheriting it
     * unchanged.
     */
    override fun netOnErrorInfo(value: String, e: Exception?, callback: BaseModel.Callback) {
        super.netOnErrorInfo(value, e, callback)
    }
}
