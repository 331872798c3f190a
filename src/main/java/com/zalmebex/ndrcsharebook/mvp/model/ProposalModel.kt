/*
 * Declares the proposal submission, which reports through the shared Callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface ProposalModel : BaseModel {
    fun submitProposal(params: HashMap<String, String>, callback: BaseModel.Callback)
}
