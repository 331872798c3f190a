/*
 * Declares an empty view contract that adds no members to BaseView.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ChangePostView : BaseView {

}
