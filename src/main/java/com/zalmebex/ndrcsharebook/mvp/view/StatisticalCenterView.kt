/*
 * Declared without a body, so it adds nothing to BaseView for implementers to provide.
 */
package com.zalmebex.ndrcsharebook.mvp.view

import com.zalmebex.ndrcsharebook.mvp.base.BaseView

interface StatisticalCenterView: BaseView
