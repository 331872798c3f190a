/*
 * Declares the guide screen's model, adding nothing to the BaseModel contract.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface GuideModel : BaseModel
