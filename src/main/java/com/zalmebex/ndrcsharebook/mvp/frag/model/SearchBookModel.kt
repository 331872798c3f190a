/*
 * Model contract for book search; declares nothing beyond `BaseModel`.
 */
package com.zalmebex.ndrcsharebook.mvp.frag.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel

interface SearchBookModel : BaseModel {
}
