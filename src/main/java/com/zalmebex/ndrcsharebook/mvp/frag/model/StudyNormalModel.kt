/*
 * Declares an empty model contract that extends BaseModel without adding members.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface StudyNormalModel : BaseModel {
}
