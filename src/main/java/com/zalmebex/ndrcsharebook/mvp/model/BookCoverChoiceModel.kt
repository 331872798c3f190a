/*
 * Declares one call that uploads an image file with form parameters through a callback.
 */
package com.zalmebex.ndrcsharebook.mvp.model

import com.zalmebex.ndrcsharebook.mvp.base.BaseModel
import java.io.File

interface BookCoverChoiceModel : BaseModel {

    fun uploadCover(file: File, params: HashMap<String, String>, callback: BaseModel.Callback)

}
