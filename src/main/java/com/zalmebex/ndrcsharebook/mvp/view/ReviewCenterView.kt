/*
 * Adds no members to BaseView, so any BaseView implementer satisfies it simply by declaring it.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface ReviewCenterView: BaseView {
}
