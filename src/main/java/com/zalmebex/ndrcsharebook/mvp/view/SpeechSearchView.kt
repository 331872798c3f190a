/*
 * Declares no members beyond BaseView, so an implementer needs to provide nothing extra.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface SpeechSearchView: BaseView {
}
