/*
 * Adds nothing to BaseModel, so it exposes just the inherited error handler.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface MainFragmentModel : BaseModel
